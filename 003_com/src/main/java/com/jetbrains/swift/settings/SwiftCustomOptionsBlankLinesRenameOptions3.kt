/*
 * Shared property reference that reads and writes BLANK_LINES_AROUND_FIELD of a
 * CommonCodeStyleSettings instance given as receiver.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesRenameOptions3 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_FIELD",
    "getBLANK_LINES_AROUND_FIELD()I",
    0
) {
    /**
     * Returns the int field boxed as Any; receivers of any other type fail the cast and throw.
     */
    override fun get(receiver: Any?): Any? = (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_FIELD
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_FIELD = (value as Number).toInt()
    }
}
