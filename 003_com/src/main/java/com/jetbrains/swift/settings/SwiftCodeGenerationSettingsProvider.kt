/*
 * Registers Swift code-generation settings with the IDE's code style system, supplying a
 * configurable built from the current settings while offering no standalone settings page.
 */
package com.jetbrains.swift.settings

import com.intellij.lang.Language
import com.intellij.psi.codeStyle.CodeStyleConfigurable
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider
import com.jetbrains.swift.SwiftLanguage

class SwiftCodeGenerationSettingsProvider : CodeStyleSettingsProvider() {
  override fun hasSettingsPage(): Boolean = false

  override fun getLanguage(): Language = SwiftLanguage.INSTANCE

  /**
   * modelSettings is ignored; the configurable edits only the first settings object.
   */
  override fun createConfigurable(settings: CodeStyleSettings, modelSettings: CodeStyleSettings): CodeStyleConfigurable {
    return SwiftGenerateCodeConfigurable(settings)
  }
}
