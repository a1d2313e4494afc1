/*
 * Adds string-resource completions in two places: inside an existing Swift string literal and at
 * an expression position. Both handlers build a resource reference through
 * SwiftLocalizedStringUtils, stop if that yields null, and add the reference's lookup elements at
 * RESOURCE_PRIORITY. Only the expression case wraps each element in double quotes, because there
 * the caret is not inside a literal.
 */
package com.jetbrains.swift.completion

import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.util.parentOfType
import com.jetbrains.swift.completion.SwiftCompletionLocations.EXPRESSION
import com.jetbrains.swift.completion.SwiftCompletionPriority.RESOURCE_PRIORITY
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftLocalizedStringUtils

internal class SwiftStringCompletionContributor : SwiftCompletionContributor() {
  /**
   * Matches a completion position whose direct parent is a SwiftString.
   */
  private val string: PsiElementPattern.Capture<PsiElement> = psiElement().withParent(SwiftString::class.java)
  private val stringPlaceholder: PsiElementPattern.Capture<PsiElement> = EXPRESSION

  init {
    extendSmartAndBasic(string) { parameters, _, result ->
      val element = parameters.position
      // Looks upward from the position for the enclosing literal, which the resource reference is
      // built from.
      val swiftString = element.parentOfType<SwiftString>() ?: return@extendSmartAndBasic
      val reference = SwiftLocalizedStringUtils.createStringResourceReference(swiftString) ?: return@extendSmartAndBasic

      reference.getLookupElements("", "").also {
        result.addAllElements(it, RESOURCE_PRIORITY)
      }
    }
    extendSmartAndBasic(stringPlaceholder) { parameters, _, result ->
      val element = parameters.position
      // Here the reference is built from the position itself, since no literal encloses it.
      val reference = SwiftLocalizedStringUtils.createStringResourceReference(element) ?: return@extendSmartAndBasic
      val surroundedWithQuotes = reference.getLookupElements("\"", "\"")
      result.addAllElements(surroundedWithQuotes, RESOURCE_PRIORITY)
    }
  }
}
