/*
 * One shared mutable property reference giving get and set access to
 * BLANK_LINES_AROUND_FIELD_IN_INTERFACE on a CommonCodeStyleSettings receiver.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesRenameOptions2 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_FIELD_IN_INTERFACE",
    "getBLANK_LINES_AROUND_FIELD_IN_INTERFACE()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_FIELD_IN_INTERFACE

    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_FIELD_IN_INTERFACE = (value as Number).toInt()
    }
}
