/*
 * Adds an explicit type annotation to a variable, closure parameter or tuple binding that has
 * none. findTargetElement picks the variable, and invoke passes it to addExplicitType. That method
 * computes the type and insertion offset, edits the document text directly and commits it so the
 * PSI matches. It then finds the newly annotated node to select an unknown type and reformat it.
 * The companion entry point first unblocks the document, then runs the same path without changing
 * the selection.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.SwiftTypeHintPass
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftClosureParameter
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftEnumCase
import com.jetbrains.swift.psi.SwiftInlinedParameter
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTuplePatternItem
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject
import com.jetbrains.swift.lang.findTargetPatternInitializer
import com.jetbrains.swift.lang.findTargetVariable

class SwiftAddExplicitTypeIntention : SwiftIntentionAction<SwiftVariable>("intention.add.explicit.type") {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftVariable? {
    // The non-strict upward search may return the element itself and stops at the first
    // SwiftControlFlowOwner, so only a closure parameter reached before such a boundary counts.
    val closureParam = PsiTreeUtil.getParentOfType(element, SwiftClosureParameter::class.java, false, SwiftControlFlowOwner::class.java)
    if (closureParam != null) {
      // An already annotated closure parameter yields null instead of falling through to the
      // variable search.
      return if (closureParam.typeAnnotation == null) closureParam else null
    }
    else {
      // Parameters are skipped, and the variable qualifies only while its enclosing type-annotated
      // pattern has no annotation.
      return findTargetVariable(element)?.takeIf { !isParameter(it) && it !is SwiftEnumCase } // an enum case takes no type annotation
               ?.takeIf { PsiTreeUtil.getParentOfType(it, SwiftTypeAnnotatedPattern::class.java)?.typeAnnotation == null }
             ?: findTargetPatternInitializer(element)
               ?.takeIf { PsiTreeUtil.findChildOfType(it, SwiftTypeAnnotatedPattern::class.java)?.typeAnnotation == null }
               ?.let {
                 // Only the first variable is taken; for a tuple item addExplicitType climbs to
                 // the whole tuple anyway.
                 it.variables.firstOrNull() as SwiftVariable?
               }
    }
  }

  /**
   * True for a parameter itself or for a variable directly inside one.
   */
  private fun isParameter(it: SwiftVariable) = it is SwiftParameter || it.parent is SwiftParameter

  override fun invoke(project: Project, editor: Editor, target: SwiftVariable) {
    addExplicitType(project, editor, target, allowSelectionUpdate = true)
  }

  private fun addExplicitType(project: Project, editor: Editor, target: SwiftVariable, allowSelectionUpdate: Boolean) {
    val psiFile = target.containingFile!!
    // For a tuple item the type is that of the topmost tuple pattern, and the annotation goes
    // after the whole tuple, as after "(a, b)". offset is var because the parenthesis step below
    // shifts it.
    var (type, offset) = when {
      target.parent is SwiftTuplePatternItem -> {
        val tp: SwiftTuplePattern = PsiTreeUtil.getTopmostParentOfType(target.parent, SwiftTuplePattern::class.java)!!
        (tp.getSwiftType() ?: SwiftType.UNKNOWN) to tp.textRange.endOffset
      }
      else -> target.swiftType to target.textRange.endOffset
    }
    // Removes the inlay type hint at the insertion point before real text is inserted there.
    SwiftTypeHintPass.removeHint(editor, offset)
    val document = editor.document

    // An inlined parameter is wrapped in parentheses. The closing one goes in first so the start
    // offset stays valid, and the opening one moves the insertion point right by one.
    if (target is SwiftInlinedParameter) {
      document.insertString(target.parent.textRange.endOffset, ")")
      document.insertString(target.parent.textRange.startOffset, "(")
      offset++
    }

    val builder = SwiftGenerateTypePresentationBuilder(target, true, true)
    // An unknown type is written as ANY.
    val typePresentation = builder.build((if (type.isKnown) type else SwiftType.ANY) as SwiftTypeObject)

    // No space is inserted; spacing is left to the reformat at the end.
    document.insertString(offset, ":$typePresentation")

    // Committing lets the offset-based PSI lookups below see the inserted annotation.
    PsiDocumentManager.getInstance(project).also {
      it.commitDocument(document)
    }

    // if the type is unknown, select the inserted type element so it can be replaced

    val psi: SwiftPsiElement = PsiTreeUtil.findElementOfClassAtOffset(
      psiFile, offset, SwiftTypeAnnotatedPattern::class.java, false)
      ?: PsiTreeUtil.findElementOfClassAtOffset(psiFile, offset, SwiftClosureParameter::class.java, false)
      ?: return
    // Selection changes only for an unknown type and only when the caller allows it; the companion
    // path passes false.
    if (!type.isKnown && allowSelectionUpdate) {
      val textRangePsi = PsiTreeUtil.findChildOfType(psi, SwiftTypeElement::class.java)

      if (textRangePsi != null) {
        val pr = textRangePsi.textRange
        if (pr != null) {
          editor.caretModel.moveToOffset(pr.startOffset)
          editor.selectionModel.setSelection(pr.startOffset, pr.endOffset)
        }
      }
    }

    // Reformats only the annotated pattern or closure parameter just found.
    CodeStyleManager.getInstance(project).reformat(psi)
  }

  companion object {
    fun addExplicitType(project: Project, editor: Editor, target: SwiftVariable) {
      PsiDocumentManager.getInstance(project).also {
        // Finishes pending PSI operations and unblocks the document so the direct text edits are
        // allowed.
        it.doPostponedOperationsAndUnblockDocument(editor.document)
      }
      // A fresh instance is used because addExplicitType reads no instance state.
      SwiftAddExplicitTypeIntention().addExplicitType(project, editor, target, allowSelectionUpdate = false)
    }
  }
}
