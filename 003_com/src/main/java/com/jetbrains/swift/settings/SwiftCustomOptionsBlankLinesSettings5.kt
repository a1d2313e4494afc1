/*
 * Shared mutable property reference that reads and writes BLANK_LINES_AFTER_IMPORTS of the
 * CommonCodeStyleSettings instance given as receiver.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings5 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AFTER_IMPORTS",
    "getBLANK_LINES_AFTER_IMPORTS()I",
    0
) {
    /**
     * A receiver that is not a CommonCodeStyleSettings fails the cast and throws instead of
     * returning null.
     */
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AFTER_IMPORTS

    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AFTER_IMPORTS = (value as Number).toInt()
    }
}
