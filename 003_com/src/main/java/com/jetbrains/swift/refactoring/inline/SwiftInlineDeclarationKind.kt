package com.jetbrains.swift.refactoring.inline

import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.annotations.Nls

/**
 * Holds the sentence-case text; the title-case form is derived on demand rather than stored.
 */
@JvmInline
internal value class SwiftInlineDeclarationKind(@param:Nls(capitalization = Nls.Capitalization.Sentence)
                                                val notCapitalized: @Nls String) {

  @Nls(capitalization = Nls.Capitalization.Title)
  fun getCapitalized(): String {
    // For example, "local variable" becomes "Local Variable".
    return StringUtil.capitalizeWords(notCapitalized, true)
  }
}
