/*
 * Wraps CommonCodeStyleSettings.VARIABLE_ANNOTATION_WRAP as a mutable int property reference whose
 * get and set act on the receiver's field.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object VariableAnnotationWrap : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "VARIABLE_ANNOTATION_WRAP",
  "getVARIABLE_ANNOTATION_WRAP()I",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).VARIABLE_ANNOTATION_WRAP

  /**
   * Any Number is narrowed by toInt, so 1.5 stores 1; null throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).VARIABLE_ANNOTATION_WRAP = (value as Number).toInt()
  }
}
