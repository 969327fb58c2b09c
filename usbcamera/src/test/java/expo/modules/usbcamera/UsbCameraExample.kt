/*
 * Plays the host around the USB camera module under Robolectric. It finds the module class through
 * the autolinking config and builds the module's view in a resumed activity. It plugs in a USB
 * camera without permission, then grants permission and sends the permission broadcast. Each path
 * from the paths property then goes to takePicture, and the view is destroyed and queried again.
 * Every answer and event is printed, and the helpers below are shared with UsbCameraViewTest.
 */
package expo.modules.usbcamera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ViewDefinition
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

// The start: does the host's part, as the app, Expo's runtime and Android would, and no more.
//   mvn -B -q test -Dtest=UsbCameraExample -Dpaths=file:///tmp/a.jpg,/tmp/b.jpg
@RunWith(RobolectricTestRunner::class)
class UsbCameraExample {
  @Test
  fun run() {
    // Expo's autolinking names the module class in expo-module.config.json.
    val config = JSONObject(File("usbcamera/expo-module.config.json").readText())
    // Only the first android.modules entry is read, from a path relative to the working directory;
    // an empty list throws JSONException.
    val moduleClass = config.getJSONObject("android").getJSONArray("modules").getString(0)
    // The class needs a no-argument constructor and must extend Module, or reflection or the cast
    // throws.
    val definition = (Class.forName(moduleClass).getDeclaredConstructor().newInstance() as Module).definition()
    val viewDefinition = definition.view!!
    println("module ${definition.name}: view events ${viewDefinition.events}")

    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
    val camera = plugInCamera(usbManager, permitted = false)
    val view = createView(viewDefinition, activity) { name, payload -> println("event $name $payload") }
    println("isCameraConnected: ${viewDefinition.answer(view, "isCameraConnected")}")

    println("the user allows ${camera.deviceName} in the system's dialog")
    // Permission is granted in UsbManager before the broadcast because the stub CameraClient opens
    // only devices that pass hasPermission; the broadcast alone grants nothing.
    shadowOf(usbManager).addOrUpdateUsbDevice(camera, true)
    sendPermissionBroadcast(activity, granted = true)
    println("isCameraConnected: ${viewDefinition.answer(view, "isCameraConnected")}")

    for (path in System.getProperty("paths", "").split(",").filter { it.isNotEmpty() }) {
      val file = File(path.removePrefix("file://"))
      file.delete()
      println("takePicture $path: ${viewDefinition.answer(view, "takePicture", path)}")
      if (file.exists()) println("  wrote ${file.length()} bytes, view ${view.width}x${view.height}")
    }

    viewDefinition.destroy(view)
    println("destroyed: isCameraConnected: ${viewDefinition.answer(view, "isCameraConnected")}")
    println("takePicture /tmp/after.jpg: ${viewDefinition.answer(view, "takePicture", "/tmp/after.jpg")}")
  }
}

// The host's side, shared with the tests: a promise that keeps what the view answered, a
// stand-in USB video-class camera, the view made inside an activity, and the system's broadcast.
class Answer : Promise {
  var value: Any? = null
  var code: String? = null
  private var message: String? = null

  override fun resolve(value: Any?) {
    this.value = value
  }

  override fun reject(code: String, message: String?, cause: Throwable?) {
    this.code = code
    this.message = message
  }

  override fun toString() = code?.let { "rejected $it: $message" } ?: "resolved $value"
}

/**
 * The stub's call runs the function at once, so the returned Answer is already settled unless the
 * view answers later; an unsettled one prints as resolved null.
 */
fun ViewDefinition<*>.answer(view: View, function: String, vararg args: Any?) =
    Answer().also { call(view, function, it, *args) }

fun plugInCamera(usbManager: UsbManager, permitted: Boolean): UsbDevice {
  val device = ReflectionHelpers.callConstructor(UsbDevice::class.java)
  ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002")
  ReflectionHelpers.setField(device, "mClass", 14)
  ReflectionHelpers.setField(device, "mConfigurations", arrayOf<UsbConfiguration>())
  shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted)
  return device
}

fun createView(definition: ViewDefinition<*>, activity: Activity, onEvent: (String, Map<String, Any?>) -> Unit): View {
  val view = definition.createView(activity, AppContext(activity, onEvent))
  activity.setContentView(view)
  // Idling the main looper runs any work the view posted while attaching, so a first open attempt
  // has happened before createView returns, as alreadyPermittedDeviceOpensOnPostedFirstTry checks.
  shadowOf(Looper.getMainLooper()).idle()
  return view
}

fun sendPermissionBroadcast(context: Context, granted: Boolean) {
  context.sendBroadcast(Intent("com.bradafen.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))
  shadowOf(Looper.getMainLooper()).idle()
}
