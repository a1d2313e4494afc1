/*
 * Rewrites an implicit member expression into an explicitly qualified one through
 * disambiguateUsingType, then places the caret. If an unknown type was reported, it selects the
 * inserted qualifier so the user can replace it. Otherwise it keeps the caret at the same distance
 * from the end of the rewritten expression.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.refactoring.disambiguateUsingType

class SwiftAddExplicitQualifierIntention : SwiftIntentionAction<SwiftImplicitMemberExpression>("intention.add.explicit.qualifier") {
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftImplicitMemberExpression? {
    return PsiTreeUtil.getParentOfType(element, SwiftImplicitMemberExpression::class.java, true)
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftImplicitMemberExpression) {
    val relOffset = target.relatedOffsetIfAround(editor.caretModel.offset)
    // Distance from the caret to the end of the expression, so the caret keeps its place relative
    // to the end after the rewrite. For example, text length 8 and relOffset 3 give 5; null means
    // the caret is not restored.
    val textLenPostfix = if (relOffset != null) target.textLength - relOffset else null
    val unknownTypeFound = Ref.create<Boolean>()
    // Nothing is changed in the editor when no rewritten element comes back.
    val res = target.disambiguateUsingType(unknownTypeFound) ?: return
    if (unknownTypeFound.get()) {
      // The qualifier is the qualifier of a reference or the invoked part of a call; any other
      // shape leaves the caret and selection untouched.
      val qualifier = (res as? SwiftReferenceExpression)?.qualifier ?: (res as? SwiftCallExpression)?.invokedExpression ?: return
      editor.caretModel.moveToOffset(qualifier.startOffset)
      editor.selectionModel.setSelection(qualifier.startOffset, qualifier.endOffset)
    }
    else if (textLenPostfix != null) {
      editor.caretModel.moveToOffset(res.endOffset - textLenPostfix)
    }
  }
}
