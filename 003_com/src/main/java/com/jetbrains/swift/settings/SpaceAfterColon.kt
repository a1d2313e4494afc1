/*
 * Wraps CommonCodeStyleSettings.SPACE_AFTER_COLON as a mutable boolean property reference over the
 * receiver's field.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SpaceAfterColon : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "SPACE_AFTER_COLON",
  "getSPACE_AFTER_COLON()Z",
  0) {
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).SPACE_AFTER_COLON

  /**
   * Only a non-null Boolean is accepted; any other value throws at the cast.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).SPACE_AFTER_COLON = value as Boolean
  }
}
