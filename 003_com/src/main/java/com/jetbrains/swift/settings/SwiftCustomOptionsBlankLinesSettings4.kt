/*
 * Gives get and set access to BLANK_LINES_BEFORE_IMPORTS on a CommonCodeStyleSettings receiver
 * through one shared property reference object.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings4 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_BEFORE_IMPORTS",
    "getBLANK_LINES_BEFORE_IMPORTS()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_BEFORE_IMPORTS

    /**
     * toInt narrows any Number, so 4.9 is written as 4.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_BEFORE_IMPORTS = (value as Number).toInt()
    }
}
