/*
 * Offers, at low priority, to strip every underscore from a numeric literal under the caret,
 * editing the document text directly rather than the PSI tree.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.intention.LowPriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftLiteralExpression

internal class SwiftRemoveDigitSeparatorsIntention : SwiftIntentionAction<SwiftLiteralExpression>(
    "intention.remove.digit.separators"), LowPriorityAction {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftLiteralExpression? {
    val literal = PsiTreeUtil.getParentOfType(element, SwiftLiteralExpression::class.java)
    // Only number-typed literals that contain an underscore qualify.
    return literal?.takeIf { it.elementType in SwiftTokenTypes.NUMBERS && it.textContains('_') }
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftLiteralExpression) {
    val document = editor.document
    val charSequence = document.charsSequence
    (target.textRange.endOffset - 1 downTo target.textRange.startOffset).forEach {
      // Offsets run from the literal's end backward, so each deletion shifts only text already
      // checked; in 1_000_000 the underscores at relative offsets 5 and then 1 go, leaving
      // 1000000.
      if (charSequence[it] == '_') {
        document.deleteString(it, it + 1)
      }
    }
  }
}
