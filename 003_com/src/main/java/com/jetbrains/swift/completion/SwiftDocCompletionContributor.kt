/*
 * Completes documentation tags in Swift doc comments. The pattern matches an element whose parent
 * comment is a doc comment. The provider then checks the raw document text to decide whether the
 * caret is at a tag position. If so, it offers the base tags plus tags derived from the callable
 * declaration that follows the comment. This runs for both smart and basic completion, and also
 * during indexing.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.project.DumbAware
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.codeinsight.documentation.SwiftBuiltinDocumentationTags
import com.jetbrains.swift.lang.documentation.SwiftDocContent
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.utils.isAnyCharacterOfOnLineBeforeOffset
import com.jetbrains.swift.utils.isLookingBackAt
import com.jetbrains.swift.utils.isLookingBackAtAnyOf

class SwiftDocCompletionContributor : SwiftCompletionContributor(), DumbAware {
  companion object {
    val DOC_COMMENT: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(PsiComment::class.java).with(object : PatternCondition<PsiElement>("doc comment") {
      override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
        return element is PsiComment && CommentUtil.isDocComment(element)
      }
    }))
  }

  init {
    extendSmartAndBasic(DOC_COMMENT) { parameters, _, result ->
      val text = parameters.editor.document.charsSequence
      val offset = parameters.offset
      val comment = parameters.position.parent
      // If the next non-whitespace, non-comment element is not a callable declaration, this is
      // null and only the base tags are offered.
      val declaration = PsiTreeUtil.skipWhitespacesAndCommentsForward(comment) as? SwiftCallableDeclaration<*>
      val delimiters = SwiftBuiltinDocumentationTags.documentationTagsDelimiters
      // With nothing typed yet, completion goes ahead only directly after a tag delimiter.
      if (!text.isLookingBackAtAnyOf(offset, delimiters) && result.prefixMatcher.prefix.isEmpty()) return@extendSmartAndBasic
      if (text.isAnyCharacterOfOnLineBeforeOffset(offset - result.prefixMatcher.prefix.length - 2, delimiters) ||
          text.isLookingBackAt(offset, "/**")) return@extendSmartAndBasic
      addCompletions(result, declaration)
    }
  }

  private fun addCompletions(result: CompletionResultSet, declaration: SwiftCallableDeclaration<*>?) {
    // When no doc content is obtained from the declaration, only the base tags remain.
    val tags = SwiftBuiltinDocumentationTags.baseTags +
               (with(SwiftDocContent) { declaration.getSwiftDocContent() }?.let { getRelevantTags(it) } ?: emptyList())
    result.addAllElements(tags.map { SwiftDocLookupElement(it) })
  }

  private fun getRelevantTags(content: SwiftDocContent): List<String> {
    // Parameters a and b give two items: the parameter tag followed by a, and the parameter tag
    // followed by b.
    val parameters = content.parameters.map { "${SwiftBuiltinDocumentationTags.parameterTag} $it" }
    val parameterTags = if (parameters.isNotEmpty()) SwiftBuiltinDocumentationTags.parameterTags else emptyList()
    val returnTag = "Returns".takeIf { content.returnsNotVoid }
    val throwsTag = "Throws".takeIf { content.isThrowing }
    // The order is: general parameter tags, then per-parameter tags, then Returns, then Throws.
    return parameterTags + parameters + listOfNotNull(returnTag, throwsTag)
  }
}
