/*
 * Intention that inserts an underscore every three digits, counted from the right, into a decimal
 * literal that has more than three digits and no underscores yet. The edits go straight into the
 * editor document.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.intention.LowPriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftLiteralExpression

class SwiftAddDigitSeparatorsIntention : SwiftIntentionAction<SwiftLiteralExpression>("intention.add.digit.separators"), LowPriorityAction {
  companion object {
    const val step = 3
  }

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftLiteralExpression? {
    val parentOfType = PsiTreeUtil.getParentOfType(element, SwiftLiteralExpression::class.java) ?: return null
    // A literal of 1000 qualifies with four digits, while 100 does not; any literal that already
    // contains an underscore is skipped.
    return if (parentOfType.elementType == SwiftParserTypes.DECIMAL_LITERAL && !parentOfType.textContains('_') && parentOfType.countDigits() > step) {
      parentOfType
    } else null
  }

  /**
   * The minus sign is not counted, so -1234 has four digits.
   */
  private fun SwiftLiteralExpression.countDigits() = text.count { it != '-' }

  override fun invoke(project: Project, editor: Editor, target: SwiftLiteralExpression) {
    val document = editor.document
    val text = document.charsSequence
    var start = target.textRange.startOffset
    // if negative, skip the minus sign and start from the first digit
    if (text[start] == '-') {
      start += 1
    }
    val endOffset = target.textRange.endOffset
    // For 1234567 at offset 0, the loop inserts at 4 and then at 1, giving 1_234_567. Going right
    // to left keeps the lower offsets valid, and stopping at start + 1 avoids a leading
    // underscore.
    for (i in endOffset - step downTo start + 1 step step) {
      document.insertString(i, "_")
    }
  }
}
