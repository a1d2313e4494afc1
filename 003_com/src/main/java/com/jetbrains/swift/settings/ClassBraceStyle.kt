/*
 * Wraps CommonCodeStyleSettings.CLASS_BRACE_STYLE as a mutable int property reference over the
 * receiver's field.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ClassBraceStyle : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "CLASS_BRACE_STYLE",
  "getCLASS_BRACE_STYLE()I",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).CLASS_BRACE_STYLE

  /**
   * Any Number is narrowed with toInt, so a Double 1.9 is stored as 1.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).CLASS_BRACE_STYLE = (value as Number).toInt()
  }
}
