/*
 * Wraps CommonCodeStyleSettings.CALL_PARAMETERS_WRAP as a mutable property reference with an int
 * getter, as the "I" descriptor states.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CallParametersWrap : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "CALL_PARAMETERS_WRAP",
  "getCALL_PARAMETERS_WRAP()I",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).CALL_PARAMETERS_WRAP

  /**
   * Any Number is accepted and narrowed by toInt, so 2.7 stores 2 and 5L stores 5.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).CALL_PARAMETERS_WRAP = (value as Number).toInt()
  }
}
