/*
 * Points at the same SPACE_BEFORE_ELSE_LBRACE field as spaceBeforeElseLbraceSetting does.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.codeStyle.CommonCodeStyleSettings

val spaceBeforeElseLbraceAlternateSetting = CommonCodeStyleSettings::SPACE_BEFORE_ELSE_LBRACE
