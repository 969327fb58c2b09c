/*
 * Checks the USB camera view through the same host helpers as UsbCameraExample. It covers opening
 * when permission comes by broadcast or is already held, staying closed when it is denied, saving
 * JPEGs to a path, and closing on destroy. JUnit builds a fresh instance for each test, so each
 * test gets its own activity, view definition and event list.
 */
package expo.modules.usbcamera

import android.app.Activity
import android.content.Context
import android.hardware.usb.UsbManager
import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsbCameraViewTest {
  @get:Rule val folder = TemporaryFolder()
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
  private val definition = UsbCameraModule().definition().view!!
  private val events = mutableListOf<String>()

  private fun createView(permitted: Boolean): View {
    plugInCamera(usbManager, permitted)
    // Three arguments select the top-level createView helper, not this member.
    return createView(definition, activity) { name, _ -> events += name }
  }

  // A JPEG starts with FF D8.
  private fun assertJpeg(path: String) = assertEquals(listOf<Byte>(-1, -40), File(path).readBytes().take(2))

  @Test
  fun grantedPermissionOpensCameraAndSavesShownFrame() {
    val view = createView(permitted = false)
    assertEquals(false, definition.answer(view, "isCameraConnected").value)

    shadowOf(usbManager).addOrUpdateUsbDevice(usbManager.deviceList.values.first(), true)
    sendPermissionBroadcast(activity, granted = true)
    // Exactly one event arrives, so the first try without permission sent none.
    assertEquals(listOf("onCameraReady"), events)
    assertEquals(true, definition.answer(view, "isCameraConnected").value)

    val path = "${folder.root}/a.jpg"
    for (savePath in listOf("file://$path", path)) {
      File(path).delete()
      assertEquals(savePath, definition.answer(view, "takePicture", savePath).value)
      assertJpeg(path)
    }
    // Saving under a folder that does not exist is rejected with ERR_CAPTURE_EXCEPTION, unlike
    // ERR_CAPTURE_FAILED with no preview and ERR_CAMERA_NOT_READY after destroy.
    assertEquals("ERR_CAPTURE_EXCEPTION", definition.answer(view, "takePicture", "${folder.root}/missing/c.jpg").code)
  }

  @Test
  fun alreadyPermittedDeviceOpensOnPostedFirstTry() {
    assertEquals(true, definition.answer(createView(permitted = true), "isCameraConnected").value)
  }

  @Test
  fun deniedPermissionLeavesNoPreview() {
    val view = createView(permitted = false)
    sendPermissionBroadcast(activity, granted = false)
    assertEquals(false, definition.answer(view, "isCameraConnected").value)
    assertEquals("ERR_CAPTURE_FAILED", definition.answer(view, "takePicture", "${folder.root}/a.jpg").code)
  }

  @Test
  fun destroyClosesCameraAndDropsClient() {
    val view = createView(permitted = true)
    definition.destroy(view)
    // No broadcast receiver may stay registered with the application after destroy.
    assertEquals(listOf<Any>(), shadowOf(activity.application).registeredReceivers)
    assertEquals(false, definition.answer(view, "isCameraConnected").value)
    assertEquals("ERR_CAMERA_NOT_READY", definition.answer(view, "takePicture", "${folder.root}/a.jpg").code)
  }
}
