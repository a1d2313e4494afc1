// Stand-in for the IDE platform: the built-in web server's settings (its port: the platform's default, as no server
// runs here to take another).
package org.jetbrains.builtInWebServer

class BuiltInServerOptions {
  var builtInServerPort: Int = DEFAULT_PORT

  val effectiveBuiltInServerPort: Int
    get() = builtInServerPort

  companion object {
    const val DEFAULT_PORT = 63342
    private val INSTANCE = BuiltInServerOptions()

    @JvmStatic
    fun getInstance(): BuiltInServerOptions = INSTANCE
  }
}
