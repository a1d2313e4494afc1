/*
 * Reads and writes BLANK_LINES_AROUND_CLASS on any CommonCodeStyleSettings passed as receiver,
 * through one shared mutable property reference object.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesRenameOptions1 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_CLASS",
    "getBLANK_LINES_AROUND_CLASS()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_CLASS

    /**
     * Any Number is accepted and narrowed with toInt, so 2.7 stores 2; a receiver of another type
     * fails the cast and throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_CLASS = (value as Number).toInt()
    }
}
