/*
 * Points at the same SPACE_BEFORE_DO_LBRACE field as spaceBeforeDoLbraceSetting does.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.codeStyle.CommonCodeStyleSettings

val spaceBeforeDoLbraceAlternateSetting = CommonCodeStyleSettings::SPACE_BEFORE_DO_LBRACE
