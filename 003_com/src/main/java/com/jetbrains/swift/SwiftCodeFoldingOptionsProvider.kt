/*
 * Adds a Swift group, titled with the language's display name, to the code-folding options page.
 */
package com.jetbrains.swift

import com.intellij.application.options.editor.CodeFoldingOptionsProvider
import com.intellij.openapi.options.BeanConfigurable
import com.jetbrains.cidr.lang.OCBundle

class SwiftCodeFoldingOptionsProvider :
  BeanConfigurable<SwiftCodeFoldingSettings?>(SwiftCodeFoldingSettings.getInstance(), SwiftLanguage.INSTANCE.displayName),
  CodeFoldingOptionsProvider {

  init {
    // Each checkbox is bound to a field of the shared SwiftCodeFoldingSettings instance, so
    // toggling it changes the stored setting directly.
    checkBox(OCBundle.message("collapse.localized.strings"), SwiftCodeFoldingSettings.getInstance()::COLLAPSE_LOCALIZED_STRINGS)
    checkBox(OCBundle.message("collapse.multiline.comments"), SwiftCodeFoldingSettings.getInstance()::COLLAPSE_MULTILINE_COMMENTS)
  }
}
