package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.swift.completion.inserthandlers.SwiftDirectiveVersionInsertHandler

/**
 * @property isVersionDirective True if [lookupString] is missing the argument and should be treated as a version check.
 * @property argumentIsPrefilled True if [lookupString] is a complete statement. If *true*, neither `tailText` nor
 * `InsertHandler` are used.
 */
class SwiftDirectiveCallLookupElement(lookupString: String, private val isVersionDirective: Boolean, private val argumentIsPrefilled: Boolean)
  : SwiftLookupElement<String>(lookupString) {

  override fun getLookupString(): String = `object`

  /**
   * The version-check flag is tested first, so it takes precedence if both flags are set.
   */
  override fun getInsertHandler(): InsertHandler<LookupElement>? {
    if (isVersionDirective) return SwiftDirectiveVersionInsertHandler()
    if (!argumentIsPrefilled) return SwiftParenthesesAndOptionalSpaceInsertHandler
    return null
  }

  override fun renderElementForCache(presentation: LookupElementPresentation) {
    presentation.itemText = lookupString
    // The tail shows what insertion adds: "(>=)" for version checks, "()" for other bare calls,
    // and nothing for complete calls.
    presentation.tailText = when {
      argumentIsPrefilled -> null
      isVersionDirective -> "(>=)"
      else -> "()"
    }
  }
}
