/*
 * Reads and writes BLANK_LINES_BEFORE_METHOD_BODY on a CommonCodeStyleSettings receiver through
 * one shared mutable property reference.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesRenameOptions6 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_BEFORE_METHOD_BODY",
    "getBLANK_LINES_BEFORE_METHOD_BODY()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_BEFORE_METHOD_BODY

    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_BEFORE_METHOD_BODY = (value as Number).toInt()
    }
}
