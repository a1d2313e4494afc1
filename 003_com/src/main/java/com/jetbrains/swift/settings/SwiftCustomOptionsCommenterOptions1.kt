/*
 * Reads and writes the boolean LINE_COMMENT_AT_FIRST_COLUMN on a CommonCodeStyleSettings receiver
 * through one shared mutable property reference.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SwiftCustomOptionsCommenterOptions1 : MutablePropertyReference1Impl(
    CommonCodeStyleSettings::class.java,
    "LINE_COMMENT_AT_FIRST_COLUMN",
    "getLINE_COMMENT_AT_FIRST_COLUMN()Z",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as CommonCodeStyleSettings).LINE_COMMENT_AT_FIRST_COLUMN

    /**
     * The value is cast straight to Boolean with no conversion, so a non-Boolean or null value
     * throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CommonCodeStyleSettings).LINE_COMMENT_AT_FIRST_COLUMN = value as Boolean
    }
}
