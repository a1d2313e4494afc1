/*
 * Unbound property reference that reads the else-brace spacing flag from any given
 * CommonCodeStyleSettings.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.codeStyle.CommonCodeStyleSettings

val spaceBeforeElseLbraceSetting2 =
  CommonCodeStyleSettings::SPACE_BEFORE_ELSE_LBRACE
