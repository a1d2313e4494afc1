/*
 * Exposes a property reference to the WRAPPING_IF_STATEMENT customizable code style option.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions

internal val wrappingIfStatementProperty = CodeStyleSettingsCustomizableOptions::WRAPPING_IF_STATEMENT
