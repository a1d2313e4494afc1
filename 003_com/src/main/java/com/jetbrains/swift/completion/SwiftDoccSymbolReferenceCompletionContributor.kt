/*
 * Offers completion for symbol names typed inside DocC symbol reference links in Swift
 * documentation comments. A pattern limits the contributor to positions within such a link; the
 * handler then finds the link and the reference element being typed, builds the prefix from them,
 * and resolves that element's reference. Each resolved symbol becomes a lookup element whose
 * priority comes from the underlying symbol.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.openapi.project.DumbAware
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.codeinsight.resolve.reference.newResultProcessor
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceElement
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceLink
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.psi.impl.SwiftDoccQualifiedSymbol

class SwiftDoccSymbolReferenceCompletionContributor : SwiftCompletionContributor(), DumbAware {
  companion object {
    /**
     * Matches an element in or equal to a reference link, where that link lies strictly inside a
     * comment that passes the doc-comment check.
     */
    val DOCC_SYMBOL_REFERENCE_ELEMENT: PsiElementPattern.Capture<PsiElement> = psiElement()
      .inside(false, psiElement(SwiftDoccSymbolReferenceLink::class.java)
        .inside(true, psiElement(PsiComment::class.java).with(object : PatternCondition<PsiElement>("doc comment") {
          override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean = element is PsiComment && CommentUtil.isDocComment(element)
        })))
  }

  init {
    extendSmartAndBasic(DOCC_SYMBOL_REFERENCE_ELEMENT) { parameters, _, result ->
      val referenceLink =
          PsiTreeUtil.getParentOfType<SwiftDoccSymbolReferenceLink>(parameters.position, SwiftDoccSymbolReferenceLink::class.java, true) ?: return@extendSmartAndBasic
      // Uses the nearest enclosing reference element, and falls back to the link's own element
      // when the caret is not inside one.
      val referenceElement = PsiTreeUtil.getParentOfType<SwiftDoccSymbolReferenceElement>(parameters.position, SwiftDoccSymbolReferenceElement::class.java, true)
          ?: referenceLink.doccSymbolReferenceElement

      // The identifier text still holds the completion dummy identifier, so it is stripped to
      // leave only what the user typed.
      var prefix = referenceElement.identifier.text.removeSuffix(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED)
      // for the link's own reference element, the first word of the unparsed suffix also belongs to the prefix
      if (referenceLink.doccSymbolReferenceElement === referenceElement) {
        // Example: identifier "Foo" with unparsed suffix "Bar/baz" gives the prefix "FooBar".
        prefix += referenceLink.unparsedSuffix().split('/', ' ', '\t').getOrElse(0) { "" }.removeSuffix(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED)
      }

      // Matches against this prefix rather than the default one, so text taken from the unparsed
      // suffix counts as typed.
      val configuredResult = result.withPrefixMatcher(prefix)

      val reference = referenceElement.createSwiftReference()
      // Every resolved symbol is cast to SwiftDoccQualifiedSymbol, and the priority is taken from
      // its inner symbol.
      reference.doMultiResolveWithQualifierInformation(newResultProcessor(true, false) {
        configuredResult.addAllElements(it.map {
          SwiftCompletionPriority.withPriority(SwiftDoccSymbolReferenceLookupElement(referenceElement, it.symbol as SwiftDoccQualifiedSymbol), (it.symbol as SwiftDoccQualifiedSymbol).symbol)
        })
        // Returning true lets resolution continue so later batches are added too.
        true
      })
    }
  }
}
