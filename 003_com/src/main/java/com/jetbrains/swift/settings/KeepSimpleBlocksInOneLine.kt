/*
 * Wraps CommonCodeStyleSettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE as a mutable boolean property
 * reference, "Z" in its descriptor, acting on the receiver's field.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object KeepSimpleBlocksInOneLine : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "KEEP_SIMPLE_BLOCKS_IN_ONE_LINE",
  "getKEEP_SIMPLE_BLOCKS_IN_ONE_LINE()Z",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).KEEP_SIMPLE_BLOCKS_IN_ONE_LINE

  /**
   * Only a non-null Boolean passes the cast; anything else throws before the field changes.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).KEEP_SIMPLE_BLOCKS_IN_ONE_LINE = value as Boolean
  }
}
