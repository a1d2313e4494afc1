/*
 * Unbound property reference that reads the do-brace spacing flag from any given
 * CommonCodeStyleSettings.
 */
package com.jetbrains.swift.formatting

import com.intellij.psi.codeStyle.CommonCodeStyleSettings

val spaceBeforeDoLbraceSetting2 =
  CommonCodeStyleSettings::SPACE_BEFORE_DO_LBRACE
