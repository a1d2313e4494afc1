/*
 * Reads and writes BLANK_LINES_AROUND_CLASS on any CommonCodeStyleSettings receiver; the object
 * holds no state of its own.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings6 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_CLASS",
    "getBLANK_LINES_AROUND_CLASS()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_CLASS

    /**
     * Accepts any Number and stores its toInt value, so 1.0 stores 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_CLASS = (value as Number).toInt()
    }
}
