/*
 * Wraps CommonCodeStyleSettings.KEEP_SIMPLE_CLASSES_IN_ONE_LINE as a mutable boolean property
 * reference that reads and writes the receiver's field.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object KeepSimpleClassesInOneLine : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "KEEP_SIMPLE_CLASSES_IN_ONE_LINE",
  "getKEEP_SIMPLE_CLASSES_IN_ONE_LINE()Z",
  0) {
  /**
   * The receiver must be a CommonCodeStyleSettings; null or another type throws.
   */
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).KEEP_SIMPLE_CLASSES_IN_ONE_LINE

  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).KEEP_SIMPLE_CLASSES_IN_ONE_LINE = value as Boolean
  }
}
