/*
 * Wraps CommonCodeStyleSettings.METHOD_ANNOTATION_WRAP as a mutable int property reference acting
 * on the receiver's field.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object MethodAnnotationWrap : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "METHOD_ANNOTATION_WRAP",
  "getMETHOD_ANNOTATION_WRAP()I",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).METHOD_ANNOTATION_WRAP

  /**
   * Any Number type works because toInt narrows it, so 6.0 becomes 6.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).METHOD_ANNOTATION_WRAP = (value as Number).toInt()
  }
}
