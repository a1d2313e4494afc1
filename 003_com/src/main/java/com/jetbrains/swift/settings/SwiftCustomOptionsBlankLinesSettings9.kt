/*
 * Shared mutable property reference that reads and writes BLANK_LINES_AROUND_METHOD_IN_INTERFACE
 * on the CommonCodeStyleSettings object supplied as receiver.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings9 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_METHOD_IN_INTERFACE",
    "getBLANK_LINES_AROUND_METHOD_IN_INTERFACE()I",
    0
) {
    /**
     * Returns the int field boxed as Any; a receiver of another type throws on the cast.
     */
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_METHOD_IN_INTERFACE

    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_METHOD_IN_INTERFACE = (value as Number).toInt()
    }
}
