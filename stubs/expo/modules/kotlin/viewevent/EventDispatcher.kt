// Stand-in for the Expo modules runtime's EventDispatcher: a view's event property, whose call hands
// the event (the property's name) and its payload to the host.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class EventDispatcher {
  operator fun getValue(view: ExpoView, property: KProperty<*>): (Map<String, Any?>) -> Unit =
      { payload -> view.appContext.onEvent(property.name, payload) }
}
