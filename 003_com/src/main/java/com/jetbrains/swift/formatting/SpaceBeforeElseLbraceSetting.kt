/*
 * Property reference to SPACE_BEFORE_ELSE_LBRACE, readable or writable on any settings instance.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.codeStyle.CommonCodeStyleSettings

val spaceBeforeElseLbraceSetting = CommonCodeStyleSettings::SPACE_BEFORE_ELSE_LBRACE
