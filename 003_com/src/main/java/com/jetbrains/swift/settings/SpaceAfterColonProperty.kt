/*
 * Exposes a property reference to the common code style SPACE_AFTER_COLON setting.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CommonCodeStyleSettings

internal val spaceAfterColonProperty = CommonCodeStyleSettings::SPACE_AFTER_COLON
