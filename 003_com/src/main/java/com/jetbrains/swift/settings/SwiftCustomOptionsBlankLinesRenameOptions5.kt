/*
 * Single mutable property reference for the BLANK_LINES_AROUND_METHOD int field; it keeps no state
 * and acts only on the receiver passed in.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesRenameOptions5 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_METHOD",
    "getBLANK_LINES_AROUND_METHOD()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_METHOD

    /**
     * Narrows any Number with toInt before storing, so 3.0 becomes 3.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_METHOD = (value as Number).toInt()
    }
}
