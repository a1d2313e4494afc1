/*
 * Property reference to SPACE_BEFORE_IF_LBRACE, readable or writable on any settings instance.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.codeStyle.CommonCodeStyleSettings

val spaceBeforeIfLbraceSetting = CommonCodeStyleSettings::SPACE_BEFORE_IF_LBRACE
