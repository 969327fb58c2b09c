// Stand-in for the Expo modules runtime's Promise: the host hands one to each function call.
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}
