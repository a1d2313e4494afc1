/*
 * Gives get and set access to BLANK_LINES_AROUND_METHOD of a CommonCodeStyleSettings receiver
 * through one shared property reference object.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings10 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_METHOD",
    "getBLANK_LINES_AROUND_METHOD()I",
    0
) {
    /**
     * The int field is returned boxed as Any, since the overridden signature is untyped.
     */
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_METHOD

    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_METHOD = (value as Number).toInt()
    }
}
