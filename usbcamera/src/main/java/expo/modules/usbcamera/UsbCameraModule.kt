/*
 * Registers UsbCameraView with JavaScript as the UsbCamera module's view, with an onCameraReady
 * event, two async functions that pass their calls to the view, and camera cleanup when the view
 * is destroyed.
 */
package expo.modules.usbcamera

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class UsbCameraModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("UsbCamera")

    View(UsbCameraView::class) {
      Events("onCameraReady")

      AsyncFunction("takePicture") { view: UsbCameraView, savePath: String, promise: Promise ->
        view.takePicture(savePath, promise)
      }

      AsyncFunction("isCameraConnected") { view: UsbCameraView, promise: Promise ->
        promise.resolve(view.isCameraConnected())
      }

      OnViewDestroys { view ->
        view.onDestroy()
      }
    }
  }
}
