// Stand-in for the IDE platform: logging to standard error (debug and trace when idea.log.debug is set).
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
  open val isDebugEnabled: Boolean get() = java.lang.Boolean.getBoolean("idea.log.debug")
  open val isTraceEnabled: Boolean get() = isDebugEnabled

  private fun log(level: String, message: String?, t: Throwable?) {
    System.err.println("$level [$category] ${message ?: ""}")
    t?.printStackTrace()
  }

  fun debug(message: String?) { if (isDebugEnabled) log("DEBUG", message, null) }
  fun debug(message: String?, t: Throwable?) { if (isDebugEnabled) log("DEBUG", message, t) }
  fun debug(t: Throwable?) { if (isDebugEnabled) log("DEBUG", t?.message, t) }
  fun debug(message: String?, vararg details: Any?) { if (isDebugEnabled) log("DEBUG", message + details.joinToString(""), null) }
  fun trace(message: String?) { if (isTraceEnabled) log("TRACE", message, null) }
  fun trace(t: Throwable?) { if (isTraceEnabled) log("TRACE", t?.message, t) }
  fun info(message: String?) = log("INFO", message, null)
  fun info(message: String?, t: Throwable?) = log("INFO", message, t)
  fun info(t: Throwable?) = log("INFO", t?.message, t)
  fun warn(message: String?) = log("WARN", message, null)
  fun warn(message: String?, t: Throwable?) = log("WARN", message, t)
  fun warn(t: Throwable?) = log("WARN", t?.message, t)
  fun error(message: String?) = log("ERROR", message, null)
  fun error(message: String?, t: Throwable?) = log("ERROR", message, t)
  fun error(t: Throwable?) = log("ERROR", t?.message, t)
  fun error(message: String?, vararg details: String?) = log("ERROR", message + details.joinToString("\n"), null)
  fun error(message: String?, t: Throwable?, vararg details: String?) = log("ERROR", message + details.joinToString("\n"), t)
  fun error(message: String?, t: Throwable?, vararg attachments: Attachment) = log("ERROR", message + attachments.joinToString("") { "\n" + it }, t)
  fun assertTrue(value: Boolean): Boolean { if (!value) error("Assertion failed"); return value }
  fun assertTrue(value: Boolean, message: Any?): Boolean { if (!value) error("Assertion failed: $message"); return value }

  companion object {
    @JvmStatic fun getInstance(category: String): Logger = Logger(category)
    @JvmStatic fun getInstance(cls: Class<*>): Logger = Logger("#" + cls.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}
