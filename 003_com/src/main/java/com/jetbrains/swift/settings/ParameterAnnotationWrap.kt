/*
 * Wraps CommonCodeStyleSettings.PARAMETER_ANNOTATION_WRAP as a mutable int property reference
 * reading and writing that field on the receiver.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ParameterAnnotationWrap : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "PARAMETER_ANNOTATION_WRAP",
  "getPARAMETER_ANNOTATION_WRAP()I",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).PARAMETER_ANNOTATION_WRAP

  /**
   * The value must be a non-null Number; a Long 7L becomes the int 7.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).PARAMETER_ANNOTATION_WRAP = (value as Number).toInt()
  }
}
