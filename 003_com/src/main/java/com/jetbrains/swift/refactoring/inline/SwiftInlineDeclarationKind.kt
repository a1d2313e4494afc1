/*
 * Wraps a localized, sentence-case name of a declaration kind and derives a title-case form from
 * it.
 */
package com.jetbrains.swift.refactoring.inline

import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.annotations.Nls

@JvmInline
value class SwiftInlineDeclarationKind(@param:Nls(capitalization = Nls.Capitalization.Sentence)
                                                val notCapitalized: @Nls String) {

  /**
   * Capitalizes every word, so "local variable" becomes "Local Variable".
   */
  val capitalized: @Nls(capitalization = Nls.Capitalization.Title) String
    get() = StringUtil.capitalizeWords(notCapitalized, true)

  /** The kind as the dialog's labels name it ("local variable"). */
  val description: @Nls String
    get() = notCapitalized
}
