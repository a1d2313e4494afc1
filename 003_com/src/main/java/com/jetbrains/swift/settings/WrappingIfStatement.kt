/*
 * A read-only property reference to CodeStyleSettingsCustomizableOptions.WRAPPING_IF_STATEMENT,
 * whose descriptor declares a String getter.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions
import kotlin.jvm.internal.PropertyReference1Impl

internal object WrappingIfStatement : PropertyReference1Impl(
  CodeStyleSettingsCustomizableOptions::class.java,
  "WRAPPING_IF_STATEMENT",
  "getWRAPPING_IF_STATEMENT()Ljava/lang/String;",
  0) {
  /**
   * A null receiver, or one of any other type, fails the cast and throws.
   */
  override fun get(receiver: Any?): Any? = (receiver as CodeStyleSettingsCustomizableOptions).WRAPPING_IF_STATEMENT
}
