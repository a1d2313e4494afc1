/*
 * Mutable property reference over BLANK_LINES_AROUND_FIELD_IN_INTERFACE that gives get and set
 * access on whichever CommonCodeStyleSettings instance is passed in.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings7 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_FIELD_IN_INTERFACE",
    "getBLANK_LINES_AROUND_FIELD_IN_INTERFACE()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_FIELD_IN_INTERFACE

    /**
     * Throws if the receiver or the value has the wrong type; a Number is narrowed with toInt
     * before it is stored.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_FIELD_IN_INTERFACE = (value as Number).toInt()
    }
}
