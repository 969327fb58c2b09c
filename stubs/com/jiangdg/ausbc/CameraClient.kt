// Stand-in for the UVC camera library's CameraClient and the USB camera: it opens the first device
// that UsbManager lets the app use and gives the view a preview surface, whose frames are blank.
package com.jiangdg.ausbc

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import com.jiangdg.ausbc.camera.CameraUvcStrategy
import com.jiangdg.ausbc.camera.bean.CameraRequest
import com.jiangdg.ausbc.widget.AspectRatioTextureView

class CameraClient private constructor(private val context: Context) {
  private var connection: UsbDeviceConnection? = null

  fun openCamera(view: AspectRatioTextureView) {
    val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    val device = usbManager.deviceList.values.firstOrNull { usbManager.hasPermission(it) } ?: return
    connection = usbManager.openDevice(device) ?: return
    if (view.surfaceTexture == null) view.setSurfaceTexture(SurfaceTexture(0))
  }

  fun isCameraOpened() = connection != null

  fun closeCamera() {
    connection?.close()
    connection = null
  }

  class Builder(private val context: Context) {
    /**
     * These setters ignore their argument here; the library's builder keeps it for the client.
     */
    fun setCameraStrategy(strategy: CameraUvcStrategy) = this

    fun setCameraRequest(request: CameraRequest) = this

    fun setEnableGLES(enable: Boolean) = this

    fun build() = CameraClient(context)
  }

  companion object {
    fun newBuilder(context: Context) = Builder(context)
  }
}
