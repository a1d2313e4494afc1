/*
 * Wraps CommonCodeStyleSettings.CLASS_ANNOTATION_WRAP as a mutable int property reference that
 * reads and writes the field on the receiver.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ClassAnnotationWrap : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "CLASS_ANNOTATION_WRAP",
  "getCLASS_ANNOTATION_WRAP()I",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).CLASS_ANNOTATION_WRAP

  /**
   * A non-Number or null value fails the cast; a Long such as 3L is narrowed to 3.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).CLASS_ANNOTATION_WRAP = (value as Number).toInt()
  }
}
