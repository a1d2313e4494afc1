/*
 * Reports parenthesised types with one unlabeled element whose parentheses add nothing, and offers
 * a fix that unwraps them. `isUnnecessary` is the single test shared by the visitor and both fix
 * entry points. The fix run on a flagged element unwraps every qualifying tuple nested inside it.
 * The editor entry point unwraps only the nearest qualifying tuple around the caret.
 * `replaceByFirstElement` does the rewrite, keeping attributes and surrounding comments.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftFunctionTypeElement
import com.jetbrains.swift.psi.SwiftImplicitlyUnwrappedOptionalTypeElement
import com.jetbrains.swift.psi.SwiftMetaTypeElement
import com.jetbrains.swift.psi.SwiftOptionalTypeElement
import com.jetbrains.swift.psi.SwiftProtocolCompositionTypeElement
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftTaggedEnumCase
import com.jetbrains.swift.psi.SwiftTupleTypeElement
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import java.util.LinkedList
import com.jetbrains.swift.lang.findTargetElement

class SwiftUnnecessaryTupleWrapInspection : SwiftInspection() {

  object SwiftUnnecessaryTupleWrapQuickFix : SwiftQuickFixWithIntentionAction<SwiftTupleTypeElement>(
    SwiftTupleTypeElement::class.java,
    "inspection.unnecessary.tuple.wrap.fix") {
    override fun invoke(target: SwiftTupleTypeElement) {
      val tuples = LinkedList<SwiftTupleTypeElement>()
      // The `super` call comes before `add`, so inner tuples are listed before outer ones. For
      // `((Int))` the inner `(Int)` becomes `Int`, and then the outer one is checked again and
      // unwrapped.
      target.accept(object : SwiftRecursiveVisitor() {
        override fun visitTupleTypeElement(o: SwiftTupleTypeElement) {
          super.visitTupleTypeElement(o)
          tuples.add(o)
        }
      })
      for (tuple in tuples) {
        // Each tuple is re-tested just before its rewrite, because earlier replacements change
        // items and parents.
        tuple.takeIfUnnecessary()?.replaceByFirstElement()
      }
    }

    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
      findTargetElement(editor, file)?.let { targetElement ->
        generateSequence(SwiftPsiUtil.nonStrictParentOfType(targetElement, SwiftTupleTypeElement::class)) {
          PsiTreeUtil.getParentOfType(it, SwiftTupleTypeElement::class.java, true)
        }
          .firstOrNull { it.isUnnecessary() }
          ?.let { it.replaceByFirstElement() }
      }
    }
  }

  override fun buildVisitor(holder: ProblemsHolder): SwiftVisitor = object : SwiftVisitor() {
    override fun visitTupleTypeElement(o: SwiftTupleTypeElement) {
      o.takeIfUnnecessary()?.let {
        holder.registerProblem(it,
                               SwiftBundle.message("inspection.unnecessary.tuple.wrap.error"),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                               SwiftUnnecessaryTupleWrapQuickFix)
      }
    }
  }
}

private fun SwiftTupleTypeElement.takeIfUnnecessary() = takeIf {
  isUnnecessary()
}

private fun SwiftTupleTypeElement.isUnnecessary(): Boolean {
  val types = items
  return when {
    // Empty tuples, tuples with several items and labeled ones like `(x: Int)` keep their
    // parentheses.
    types.size != 1 || types.first().name != null -> false
    else -> with(parent) {
      when {
        // The parentheses of a function's parameter list, as in `(Int) -> Void`, are part of its
        // syntax.
        this is SwiftFunctionTypeElement && domain == this@isUnnecessary -> false
        this is SwiftTaggedEnumCase -> false
        this is SwiftOptionalTypeElement || this is SwiftImplicitlyUnwrappedOptionalTypeElement || this is SwiftMetaTypeElement -> {
          // function and protocol composition types keep their parentheses inside optionals and metatypes
          when (types.first().typeElement) {
            is SwiftFunctionTypeElement, is SwiftProtocolCompositionTypeElement -> return false
          }
          // For example `(Int)?` qualifies and becomes `Int?`.
          true
        }
        else -> true
      }
    }
  }
}

private fun SwiftTupleTypeElement.replaceByFirstElement(): PsiElement {
  val innerTypeElement = items.first()
  val typeElement = innerTypeElement.typeElement
  // move the attributes and everything up to the opening parenthesis in front of the inner type
  attributes?.also { attributes ->
    var firstChild: PsiElement = attributes
    // Stops at the last sibling before `(`, so the copied range spans the attributes and anything
    // between them and the parenthesis.
    while (SwiftPsiUtil.getElementType(firstChild.nextSibling) != SwiftParserTypes.L_PAREN) {
      firstChild = firstChild.nextSibling!!
    }

    // The range is copied in front of the inner type's first child, so the attributes survive
    // after the tuple node is replaced.
    typeElement.addRangeBefore(attributes, firstChild, typeElement.firstChild)
  }

  // Comments around the inner item are moved out first, otherwise they would be lost with the
  // tuple.
  SwiftPsiUtil.moveSurroundingComments(innerTypeElement, this)
  // Returns the element now in the tree in place of the tuple.
  return replace(typeElement)
}
