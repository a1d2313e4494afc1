/*
 * Mutable property reference for KEEP_BLANK_LINES_BEFORE_RBRACE that reads and writes that int
 * field on whichever CommonCodeStyleSettings object is supplied.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings3 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "KEEP_BLANK_LINES_BEFORE_RBRACE",
    "getKEEP_BLANK_LINES_BEFORE_RBRACE()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).KEEP_BLANK_LINES_BEFORE_RBRACE

    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).KEEP_BLANK_LINES_BEFORE_RBRACE = (value as Number).toInt()
    }
}
