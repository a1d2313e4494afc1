/*
 * Moves a trailing closure into the call's parentheses as a regular closure argument. invoke
 * measures the caret against the old closure and argument, then converts through
 * SwiftTrailingClosureUtils. It collapses a one-line body, reformats, and puts the caret back at
 * the same delta inside the new argument.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.lang.ASTFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.TokenType
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument
import com.jetbrains.swift.psi.SwiftTrailingClosureUtils
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftConvertToClosureArgumentIntention : SwiftIntentionAction<SwiftTrailingClosureArgument>("intention.convert.to.closure.argument") {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftTrailingClosureArgument? {
    return PsiTreeUtil.getParentOfType(element, SwiftTrailingClosureArgument::class.java)
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftTrailingClosureArgument) {
    val caret = editor.caretModel.offset
    val closure = target.expression

    // Both deltas must be read before the conversion replaces these elements; the closure delta
    // takes priority, and the argument delta is used only when it is null.
    val expressionCaretDelta = closure.relatedOffsetIfAround(caret)
    val caretDelta = target.relatedOffsetIfAround(caret)

    val updatedClosure = SwiftTrailingClosureUtils.convertToClosureArgument(target).parent as SwiftArgument
    unwrapClosure(updatedClosure)

    CodeStyleManager.getInstance(project).reformat(updatedClosure)

    if(expressionCaretDelta != null) {
      // Performs postponed PSI operations and unblocks the document, so the offsets read next
      // match the editor text.
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)
      editor.caretModel.moveToOffset(updatedClosure.expression!!.textRange.startOffset + expressionCaretDelta)
    }
    else if(caretDelta != null) {
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)
      editor.caretModel.moveToOffset(updatedClosure.textRange.startOffset + if(updatedClosure.isNamed) caretDelta else 0)
    }
  }

  // A closure holding a single one-line statement is collapsed onto one line
  private fun unwrapClosure(updatedClosure: SwiftArgument) {
    val closure = updatedClosure.expression as SwiftClosureExpression
    val statement = SwiftPsiUtil.statementSequence(closure).singleOrNull()
    // E.g. { $0 + 1 } written across three lines is joined, while a body whose only statement
    // spans lines stays as it is.
    if(statement != null && !(statement.textContains('\n'))){
      removeLineFeeds(closure)
    }
  }

  private fun removeLineFeeds(root: PsiElement) {
    val newLines = mutableListOf<PsiWhiteSpace>()

    // Whitespace is gathered during the walk and replaced afterwards, so the tree is not modified
    // while the visitor traverses it.
    root.accept(object : SwiftRecursiveVisitor() {
      override fun visitWhiteSpace(space: PsiWhiteSpace) {
        if(space.textContains('\n'))
          newLines.add(space)
      }
    })

    for (space in newLines) {
      // Each newline becomes a space, so the leaf keeps its length; it is marked generated before
      // the reformat in invoke runs over it.
      val replacement = ASTFactory.leaf(TokenType.WHITE_SPACE, space.text.replace('\n', ' '))
      CodeEditUtil.setNodeGenerated(replacement, true)
      space.node.treeParent.replaceChild(space.node, replacement)
    }
  }
}
