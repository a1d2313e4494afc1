/*
 * Wraps CommonCodeStyleSettings.METHOD_PARAMETERS_WRAP as a mutable int property reference whose
 * accessors use the receiver's field directly.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MethodParametersWrap : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "METHOD_PARAMETERS_WRAP",
  "getMETHOD_PARAMETERS_WRAP()I",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).METHOD_PARAMETERS_WRAP

  /**
   * toInt narrows any Number, so a Double 3.8 is stored as 3.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).METHOD_PARAMETERS_WRAP = (value as Number).toInt()
  }
}
