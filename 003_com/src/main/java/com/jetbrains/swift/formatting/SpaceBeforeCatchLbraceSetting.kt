/*
 * Property reference to SPACE_BEFORE_CATCH_LBRACE, readable or writable on any settings instance.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.codeStyle.CommonCodeStyleSettings

val spaceBeforeCatchLbraceSetting = CommonCodeStyleSettings::SPACE_BEFORE_CATCH_LBRACE
