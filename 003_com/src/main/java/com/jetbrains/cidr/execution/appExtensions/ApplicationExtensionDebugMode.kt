package com.jetbrains.cidr.execution.appExtensions

import org.jetbrains.annotations.NonNls

/**
 * How Xcode debugs an application extension of one extension point, as named by the `debugMode`
 * value of the extension-point spec entries. Modes are compared by their name; an entry without a
 * mode gets [DEFAULT].
 */
class ApplicationExtensionDebugMode private constructor(@NonNls val name: String) {
  override fun equals(other: Any?): Boolean = other is ApplicationExtensionDebugMode && other.name == name

  override fun hashCode(): Int = name.hashCode()

  override fun toString(): String = name

  /** The process that requests the extension's XPC service: the host application. */
  fun getRequestedPID(hostAppPid: Int): Int = hostAppPid

  companion object {
    @JvmField
    val DEFAULT: ApplicationExtensionDebugMode = ApplicationExtensionDebugMode("default")

    /**
     * A blank value names no mode and gives null, so the caller falls back to [DEFAULT].
     */
    @JvmStatic
    fun parse(@NonNls value: String): ApplicationExtensionDebugMode? =
      value.trim().takeIf { it.isNotEmpty() }?.let { if (it == DEFAULT.name) DEFAULT else ApplicationExtensionDebugMode(it) }
  }
}
