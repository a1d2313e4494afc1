/*
 * Wraps CommonCodeStyleSettings.ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE as a mutable property
 * reference; get and set touch the field directly, and "Z" marks a boolean getter.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ArrayInitializerRbraceOnNextLine : MutablePropertyReference1Impl(
  CommonCodeStyleSettings::class.java,
  "ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE",
  "getARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE()Z",
  0) {
  /**
   * A null receiver, or one that is not CommonCodeStyleSettings, fails the cast and throws.
   */
  override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE

  override fun set(receiver: Any?, value: Any?) {
    (receiver as CommonCodeStyleSettings).ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE = value as Boolean
  }
}
