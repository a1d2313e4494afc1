/*
 * Reads and writes KEEP_BLANK_LINES_IN_CODE on a CommonCodeStyleSettings receiver through one
 * stateless mutable property reference.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings2 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "KEEP_BLANK_LINES_IN_CODE",
    "getKEEP_BLANK_LINES_IN_CODE()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).KEEP_BLANK_LINES_IN_CODE

    /**
     * The value must be a Number or the cast throws; toInt then drops any fraction.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).KEEP_BLANK_LINES_IN_CODE = (value as Number).toInt()
    }
}
