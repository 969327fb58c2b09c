// Stand-in for the Expo modules runtime's AppContext: the activity and the host's event receiver.
package expo.modules.kotlin

import android.app.Activity

class AppContext(
    val currentActivity: Activity?,
    val onEvent: (name: String, payload: Map<String, Any?>) -> Unit
)
