/*
 * Wraps CommonCodeStyleSettings.KEEP_SIMPLE_METHODS_IN_ONE_LINE as a mutable boolean property
 * reference over the receiver's field.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object KeepSimpleMethodsInOneLine : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "KEEP_SIMPLE_METHODS_IN_ONE_LINE",
  "getKEEP_SIMPLE_METHODS_IN_ONE_LINE()Z",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).KEEP_SIMPLE_METHODS_IN_ONE_LINE

  /**
   * A null or non-Boolean value throws at the cast, leaving the setting unchanged.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).KEEP_SIMPLE_METHODS_IN_ONE_LINE = value as Boolean
  }
}
