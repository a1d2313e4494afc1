/*
 * Gives get and set access to BLANK_LINES_AROUND_METHOD_IN_INTERFACE on whichever
 * CommonCodeStyleSettings object is supplied as receiver.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesRenameOptions4 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_METHOD_IN_INTERFACE",
    "getBLANK_LINES_AROUND_METHOD_IN_INTERFACE()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_METHOD_IN_INTERFACE

    /**
     * The value may be any Number: a Long 5 stores 5, and a Double 1.9 stores 1 after toInt.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_METHOD_IN_INTERFACE = (value as Number).toInt()
    }
}
