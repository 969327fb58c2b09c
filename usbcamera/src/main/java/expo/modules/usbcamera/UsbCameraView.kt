/*
 * Shows a UVC USB camera preview in a full-size texture view and saves snapshots from it as JPEG
 * files. On construction it asks for USB permission for each connected device that lacks it, and
 * registers a receiver that retries the preview when permission is granted. It then builds the
 * camera client and posts a first preview attempt. takePicture reads the texture view's current
 * bitmap, so it depends on a running preview. onDestroy closes the camera, unregisters the
 * receiver and drops the client, so later calls reject or report not connected.
 */
package expo.modules.usbcamera

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.usb.UsbManager
import android.widget.LinearLayout
import com.jiangdg.ausbc.CameraClient
import com.jiangdg.ausbc.camera.CameraUvcStrategy
import com.jiangdg.ausbc.camera.bean.CameraRequest
import com.jiangdg.ausbc.widget.AspectRatioTextureView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import java.io.File
import java.io.FileOutputStream
import java.net.URI

class UsbCameraView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  private val textureView: AspectRatioTextureView = AspectRatioTextureView(context)
  private var cameraClient: CameraClient? = null
  private val onCameraReady by EventDispatcher()
  /**
   * Starts as a no-op and is replaced once the receiver is registered, so onDestroy unregisters
   * from the same context the receiver was registered on.
   */
  private var unregisterPermissionReceiver = {}

  init {
    addView(textureView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))

    // Only the front-camera choice is set here; every other request setting is left to the
    // builder.
    val cameraRequest = CameraRequest.Builder()
        .setFrontCamera(false) 
        .create()

    // Falls back to the view's own context when no activity is current; the PendingIntent, the
    // receiver and the camera client all use this context.
    val activityContext = appContext.currentActivity ?: context

    // Request USB permission for every connected device that does not have it yet.
    try {
      val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
      val deviceList = usbManager.deviceList
      android.util.Log.e("UsbCameraView", "Found ${deviceList.size} USB devices connected")
      for (device in deviceList.values) {
        android.util.Log.e("UsbCameraView", "Checking device: ${device.deviceName}, class: ${device.deviceClass}, interfaces: ${device.interfaceCount}")
        if (!usbManager.hasPermission(device)) {
          // The intent is limited to this app's package, and its action matches the filter
          // registered below, so the result reaches usbPermissionReceiver.
          val intent = Intent("com.bradafen.USB_PERMISSION").apply {
            setPackage(context.packageName)
          }
          // With request code 0 and FLAG_UPDATE_CURRENT, every device reuses one PendingIntent;
          // FLAG_MUTABLE lets the system add the grant extra to it.
          val permissionIntent = PendingIntent.getBroadcast(
              activityContext, 0, intent,
              PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
          )
          usbManager.requestPermission(device, permissionIntent)
          android.util.Log.e("UsbCameraView", "Requested USB permission manually for ${device.deviceName}")
        } else {
          android.util.Log.e("UsbCameraView", "Already has USB permission for ${device.deviceName}")
        }
      }
    } catch (e: Exception) {
      // A failure here is only printed, so the view still builds its client and tries the preview.
      e.printStackTrace()
    }

    val usbPermissionReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if ("com.bradafen.USB_PERMISSION" == action) {
          synchronized(this) {
            // Only a granted result starts the preview; a denial is logged and leaves the camera
            // closed.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
              android.util.Log.e("UsbCameraView", "Permission granted from Broadcast!")
              startPreview()
            } else {
              android.util.Log.e("UsbCameraView", "Permission denied from Broadcast!")
            }
          }
        }
      }
    }
    val filter = IntentFilter("com.bradafen.USB_PERMISSION")
    // On API 33 and later the call must state whether the receiver is exported.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
      activityContext.registerReceiver(usbPermissionReceiver, filter, Context.RECEIVER_EXPORTED)
    } else {
      activityContext.registerReceiver(usbPermissionReceiver, filter)
    }
    unregisterPermissionReceiver = { activityContext.unregisterReceiver(usbPermissionReceiver) }

    // The client opens cameras through the UVC strategy, with GLES rendering turned off.
    cameraClient = CameraClient.newBuilder(activityContext)
        .setCameraStrategy(CameraUvcStrategy(activityContext))
        .setCameraRequest(cameraRequest)
        .setEnableGLES(false)
        .build()

    // Defer the first preview attempt to the next UI loop iteration
    post {
      startPreview()
    }
  }

  /**
   * Runs from the posted first attempt and again on each granted broadcast. onCameraReady fires
   * only if the camera reports open right after openCamera returns, and exceptions are printed,
   * not thrown.
   */
  private fun startPreview() {
    try {
      cameraClient?.openCamera(textureView)
      if (isCameraConnected()) onCameraReady(mapOf())
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Resolves with the savePath string as given, not the resolved file path. It rejects when the
   * client has been cleared, when there is no frame, or when parsing, writing or compressing
   * throws.
   */
  fun takePicture(savePath: String, promise: Promise) {
    if (cameraClient == null) {
      promise.reject("ERR_CAMERA_NOT_READY", "Camera client is not initialized", null)
      return
    }
    try {
      val bitmap = textureView.bitmap
      if (bitmap == null) {
        promise.reject("ERR_CAPTURE_FAILED", "TextureView bitmap is null (is preview running?)", null)
        return
      }

      val pathUri = URI(savePath)
      val fileSavePath = pathUri.path!!.takeIf { it.isNotEmpty() } ?: savePath.replace("file://", "")
      val fileToSave = File(fileSavePath)

      // The stream is closed even if compress throws, and an existing file at that path is
      // overwritten.
      FileOutputStream(fileToSave).use { out ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
      }

      promise.resolve(savePath)
    } catch (e: Exception) {
      promise.reject("ERR_CAPTURE_EXCEPTION", e.message ?: "Capture threw an exception", e)
    }
  }

  /**
   * Returns false when the camera is not open, and also after onDestroy has cleared the client.
   */
  fun isCameraConnected(): Boolean {
    return cameraClient?.isCameraOpened() ?: false
  }

  fun onDestroy() {
    try {
      cameraClient?.closeCamera()
      unregisterPermissionReceiver()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Cleared even if closing or unregistering throws, so takePicture then rejects with
    // ERR_CAMERA_NOT_READY.
    cameraClient = null
  }
}
