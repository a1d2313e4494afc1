/*
 * Builds the tabbed Swift code style panel, adding after the standard tabs one extra tab for each
 * registered code style settings provider whose language is Swift.
 */
package com.jetbrains.swift.settings

import com.intellij.application.options.TabbedLanguageCodeStylePanel
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider
import com.jetbrains.swift.SwiftLanguage

class SwiftCodeStyleMainPanel(currentSettings: CodeStyleSettings, settings: CodeStyleSettings) :
  TabbedLanguageCodeStylePanel(SwiftLanguage.INSTANCE, currentSettings, settings) {
  override fun initTabs(settings: CodeStyleSettings?) {
    super.initTabs(settings)
    // Only the language is checked, so providers without their own settings page, such as the
    // code-generation one, still get a tab.
    for (provider in CodeStyleSettingsProvider.EXTENSION_POINT_NAME.extensionList) {
      if (provider.language == SwiftLanguage.INSTANCE) {
        createTab(provider)
      }
    }
  }
}
