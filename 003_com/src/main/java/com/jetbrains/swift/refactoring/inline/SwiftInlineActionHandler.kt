/*
 * Makes every Swift inline handler that extends this class apply only to the Swift language.
 */
package com.jetbrains.swift.refactoring.inline

import com.intellij.lang.Language
import com.intellij.lang.refactoring.InlineActionHandler
import com.jetbrains.swift.SwiftLanguage

abstract class SwiftInlineActionHandler : InlineActionHandler() {
  final override fun isEnabledForLanguage(l: Language): Boolean {
    return l == SwiftLanguage.INSTANCE
  }
}
