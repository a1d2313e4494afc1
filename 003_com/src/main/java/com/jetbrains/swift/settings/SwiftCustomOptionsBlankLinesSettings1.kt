/*
 * Mutable property reference over KEEP_BLANK_LINES_IN_DECLARATIONS of CommonCodeStyleSettings,
 * working on whatever settings instance is given as receiver.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings1 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "KEEP_BLANK_LINES_IN_DECLARATIONS",
    "getKEEP_BLANK_LINES_IN_DECLARATIONS()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).KEEP_BLANK_LINES_IN_DECLARATIONS

    /**
     * Throws if value is not a Number; otherwise toInt narrows it, so 1.5 is stored as 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).KEEP_BLANK_LINES_IN_DECLARATIONS = (value as Number).toInt()
    }
}
