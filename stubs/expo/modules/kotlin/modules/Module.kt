// Stand-in for the Expo modules runtime's module definitions: the host creates, calls and
// destroys the declared view.
package expo.modules.kotlin.modules

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import kotlin.reflect.KClass

abstract class Module {
  abstract fun definition(): ModuleDefinitionData
}

fun ModuleDefinition(block: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(block)

class ModuleDefinitionData {
  var name = ""
  var view: ViewDefinition<*>? = null

  fun Name(name: String) {
    this.name = name
  }

  fun <T : View> View(viewClass: KClass<T>, block: ViewDefinition<T>.() -> Unit) {
    view = ViewDefinition(viewClass.java).apply(block)
  }
}

class ViewDefinition<T : View>(private val viewClass: Class<T>) {
  val events = mutableListOf<String>()
  private val functions = mutableMapOf<String, (T, List<Any?>, Promise) -> Unit>()
  private var onDestroy: (T) -> Unit = {}

  fun Events(vararg names: String) {
    events += names
  }

  fun AsyncFunction(name: String, body: (T, Promise) -> Unit) {
    functions[name] = { view, _, promise -> body(view, promise) }
  }

  /**
   * Like the one above, this runs the body at once on the caller's thread and casts the first
   * argument unchecked; Expo runs it asynchronously and type-checks arguments.
   */
  @Suppress("UNCHECKED_CAST")
  fun <A> AsyncFunction(name: String, body: (T, A, Promise) -> Unit) {
    functions[name] = { view, args, promise -> body(view, args[0] as A, promise) }
  }

  fun OnViewDestroys(body: (T) -> Unit) {
    onDestroy = body
  }

  // The host's side.
  fun createView(context: Context, appContext: AppContext): T =
      viewClass.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)

  fun call(view: View, name: String, promise: Promise, vararg args: Any?) =
      functions.getValue(name)(viewClass.cast(view), args.toList(), promise)

  fun destroy(view: View) = onDestroy(viewClass.cast(view))
}
