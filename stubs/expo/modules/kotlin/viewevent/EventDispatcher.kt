// Stand-in for the Expo modules runtime's EventDispatcher: calling a view's event property hands
// its name and payload to the host.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class EventDispatcher {
  /**
   * Expo sends this to JavaScript instead.
   */
  operator fun getValue(view: ExpoView, property: KProperty<*>): (Map<String, Any?>) -> Unit =
      { payload -> view.appContext.onEvent(property.name, payload) }
}
