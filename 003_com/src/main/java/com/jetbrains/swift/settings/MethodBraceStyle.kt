/*
 * Wraps CommonCodeStyleSettings.METHOD_BRACE_STYLE as a mutable int property reference, "I" in the
 * descriptor, over the receiver's field.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MethodBraceStyle : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "METHOD_BRACE_STYLE",
  "getMETHOD_BRACE_STYLE()I",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).METHOD_BRACE_STYLE

  /**
   * A null or non-Number value fails the cast; 2L is stored as 2.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).METHOD_BRACE_STYLE = (value as Number).toInt()
  }
}
