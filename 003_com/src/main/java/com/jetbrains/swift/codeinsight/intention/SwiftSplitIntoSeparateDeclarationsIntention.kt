/*
 * Splits a variable declaration with several pattern initializers into one declaration per
 * initializer. findTargetElement accepts the nearest enclosing declaration only if its parent is a
 * statement owner or type declaration and it has more than one initializer. invoke then moves each
 * initializer after the first into a new declaration placed after the original, carrying comments
 * and the caret along.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftSplitIntoSeparateDeclarationsIntention : SwiftIntentionAction<SwiftVariableDeclaration>("intention.split.into.separate.declarations") {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftVariableDeclaration? {
    return PsiTreeUtil.getParentOfType(element, SwiftVariableDeclaration::class.java)?.takeIf { declaration ->
      declaration.parent is SwiftStatementOwner || declaration.parent is SwiftTypeDeclaration
    }?.takeIf { declaration -> declaration.patternInitializerList.size > 1 }
  }

  override fun invoke(project: Project, editor: Editor, declaration: SwiftVariableDeclaration) {
    val parent = declaration.parent
    // Uses the parent's own insertion method so the copy lands directly after the original
    // declaration.
    val addDeclaration = {newDeclaration: SwiftVariableDeclaration ->
      when (parent) {
        is SwiftStatementOwner -> parent.addStatementAfter(newDeclaration, declaration) as SwiftVariableDeclaration
        is SwiftTypeDeclaration -> parent.addDeclarationAfter(newDeclaration, declaration) as SwiftVariableDeclaration
        else -> parent.addAfter(newDeclaration, declaration) as SwiftVariableDeclaration
      }
    }
    val factory = SwiftPsiElementFactory.getInstance(project)
    val caretOffset = editor.caretModel.offset
    var isFirst = true
    // Each new declaration is inserted right after the original one, so walking backwards keeps the source order
    declaration.patternInitializerList.drop(1).reversed().forEach { initializer ->
      val newDeclaration = addDeclaration(factory.createVariableDeclaration(declaration.isConstant, declaration.attributes))
      val newInitializer = newDeclaration.addPatternInitializer(initializer)
      SwiftPsiUtil.moveSurroundingComments(initializer, newInitializer)
      // The first copy made holds the last initializer and ends up last in the source, so it takes
      // the original's trailing comments.
      if (isFirst) {
        isFirst = false
        SwiftPsiUtil.moveTrailingComments(declaration, newDeclaration)
      }
      // Keeps the caret's relative position: 3 characters into the old initializer becomes 3
      // characters into the moved one.
      if (initializer.textRange.contains(caretOffset)) {
        val delta = caretOffset - initializer.textOffset
        editor.caretModel.moveToOffset(newDeclaration.patternInitializerList.first().textOffset + delta)
      }
      // Deleted only after the caret offset has been read from it.
      initializer.delete()
    }
  }
}
