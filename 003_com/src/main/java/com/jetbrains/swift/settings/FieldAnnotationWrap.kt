/*
 * Wraps CommonCodeStyleSettings.FIELD_ANNOTATION_WRAP as a mutable int property reference whose
 * get and set act on the receiver's field.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object FieldAnnotationWrap : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "FIELD_ANNOTATION_WRAP",
  "getFIELD_ANNOTATION_WRAP()I",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).FIELD_ANNOTATION_WRAP

  /**
   * The value must be a non-null Number; for example, 4L is stored as 4.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).FIELD_ANNOTATION_WRAP = (value as Number).toInt()
  }
}
