/*
 * Shared mutable property reference that reads and writes BLANK_LINES_BEFORE_METHOD_BODY on the
 * CommonCodeStyleSettings instance passed as receiver.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings11 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_BEFORE_METHOD_BODY",
    "getBLANK_LINES_BEFORE_METHOD_BODY()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_BEFORE_METHOD_BODY

    /**
     * Any Number is narrowed with toInt, so a Long 2 and a Double 2.4 both store 2.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_BEFORE_METHOD_BODY = (value as Number).toInt()
    }
}
