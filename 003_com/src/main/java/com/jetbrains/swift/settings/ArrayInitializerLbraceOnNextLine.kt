/*
 * Wraps CommonCodeStyleSettings.ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE as a mutable property
 * reference whose get and set read and write that field on the receiver; the "Z" descriptor marks
 * a boolean.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ArrayInitializerLbraceOnNextLine : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE",
  "getARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE()Z",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE

  /**
   * The value must be a non-null Boolean, or the cast throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE = value as Boolean
  }
}
