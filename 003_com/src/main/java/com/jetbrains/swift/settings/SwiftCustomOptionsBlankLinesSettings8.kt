/*
 * Gives get and set access to BLANK_LINES_AROUND_FIELD of a CommonCodeStyleSettings receiver
 * through one shared property reference object.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsBlankLinesSettings8 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "BLANK_LINES_AROUND_FIELD",
    "getBLANK_LINES_AROUND_FIELD()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_FIELD

    /**
     * toInt narrows any Number, so a Double 2.6 is stored as 2.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).BLANK_LINES_AROUND_FIELD = (value as Number).toInt()
    }
}
