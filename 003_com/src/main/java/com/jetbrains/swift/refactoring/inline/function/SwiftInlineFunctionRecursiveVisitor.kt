/*
 * Holds the visitors used when inlining a Swift function. Two visitors gather label or declaration
 * names into a set. Two others pass each found name to a SwiftInlineFunctionRenaming, together
 * with a callback that makes the PSI edit. One rewrites throwing `try` operators and `throw`
 * statements so errors no longer propagate. Every visitor inherits LocallyOptimized, so it works
 * only on the code it is given and not inside nested function or closure bodies.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftLabelReference
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftThrowStatement
import com.jetbrains.swift.psi.SwiftTryKind
import com.jetbrains.swift.psi.SwiftTryOperator
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVariablesOwner

object SwiftInlineFunctionRecursiveVisitor {

  // Does not descend into nested functions and closures.
  abstract class LocallyOptimized : SwiftRecursiveVisitor() {
    /**
     * Subclasses that override these methods still reach this empty super call, so they handle the
     * declaration itself but never its body.
     */
    override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) { }
    override fun visitClosureExpression(o: SwiftClosureExpression) { }
  }

  abstract class CollectNames : LocallyOptimized() {
    private val _names: MutableSet<String> = mutableSetOf()
    /**
     * This is a read-only view of the live set. It fills only while the visitor runs, so read it
     * after traversal. Duplicate names collapse into one entry.
     */
    val names: Set<String> = _names

    protected fun collect(name: String?) {
      if (name != null) {
        _names.add(name)
      }
    }
  }

  abstract class Rename(private val renaming: SwiftInlineFunctionRenaming) : LocallyOptimized() {
    protected fun rename(element: SwiftPsiElement, oldName: String?, handleRename: (String) -> PsiElement) {
      // A declaration without a name is skipped silently, and the callback never runs.
      if (oldName == null) return
      renaming.rename(element, oldName, handleRename)
    }
  }

  class CollectLabels : CollectNames() {
    override fun visitLabeledStatement(o: SwiftLabeledStatement) {
      collect(o.name)
      super.visitLabeledStatement(o)
    }
  }

  /**
   * Collects variable names from all three owner shapes, plus the names of nested functions, whose
   * bodies are not searched.
   */
  class CollectDeclarations : CollectNames() {
    override fun visitVariablesOwner(o: SwiftVariablesOwner) {
      collectVariables(o)
      super.visitVariablesOwner(o)
    }

    override fun visitPatternInitializer(o: SwiftPatternInitializer) {
      collectVariables(o)
      super.visitPatternInitializer(o)
    }

    override fun visitVariableDeclaration(o: SwiftVariableDeclaration) {
      collectVariables(o)
      super.visitVariableDeclaration(o)
    }

    override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) {
      collect(o.name)
      super.visitFunctionDeclaration(o)
    }

    private fun collectVariables(owner: SwiftVariablesOwner) {
      for (variable in owner.variables) {
        collect(variable.name)
      }
    }
  }

  class RenameReferenceExpressions(renaming: SwiftInlineFunctionRenaming) : Rename(renaming) {
    override fun visitReferenceExpression(o: SwiftReferenceExpression) {
      // Walk up the qualifier chain to the outermost qualifier.
      val topQualifier = generateSequence<PsiElement>(o) { (it as? SwiftReferenceExpression)?.qualifier }.last()
      // Only the outermost qualifier is renamed. For `a.b.c`, the sequence runs c, b, a, so only
      // `a` goes to renaming while members `b` and `c` keep their names. There is no super call,
      // so the rest of the chain is not visited.
      if (topQualifier is SwiftReferenceExpression) {
        rename(topQualifier, topQualifier.name) { topQualifier.handleElementRename(it) }
      } else {
        // A non-reference head, such as a call, is visited with this visitor so references inside
        // it still get renamed.
        topQualifier.accept(this)
      }
    }

    override fun visitVariablesOwner(o: SwiftVariablesOwner) {
      rename(o)
      super.visitVariablesOwner(o)
    }

    override fun visitPatternInitializer(o: SwiftPatternInitializer) {
      rename(o)
      super.visitPatternInitializer(o)
    }

    override fun visitVariableDeclaration(o: SwiftVariableDeclaration) {
      rename(o)
      super.visitVariableDeclaration(o)
    }

    override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) {
      // The nested function's own name is renamed, but super is the empty override, so its body is
      // left alone.
      rename(o, o.name) { o.setName(it) }
      super.visitFunctionDeclaration(o)
    }

    private fun rename(owner: SwiftVariablesOwner) {
      for (variable in owner.variables) {
        rename(variable, variable.name) { variable.setName(it) }
      }
    }
  }

  class RenameLabelReferences(renaming: SwiftInlineFunctionRenaming) : Rename(renaming) {
    override fun visitLabeledStatement(o: SwiftLabeledStatement) {
      // The label and each reference to it go through the same renaming, so they stay consistent.
      rename(o, o.name) { o.setName(it) }
      super.visitLabeledStatement(o)
    }

    override fun visitLabelReference(o: SwiftLabelReference) {
      rename(o, o.name) { o.handleElementRename(it) }
      super.visitLabelReference(o)
    }
  }

  class PropagateDisabledErrorPropagation(private val psiFactory: SwiftPsiElementFactory) : LocallyOptimized() {
    override fun visitTryOperator(o: SwiftTryOperator) {
      if (o.isThrowing) {
        // A throwing `try` is replaced by the suppressed kind, so the error is not propagated.
        o.replace(psiFactory.createTryOperator(SwiftTryKind.SuppressedTry))
      }
      super.visitTryOperator(o)
    }

    override fun visitThrowStatement(o: SwiftThrowStatement) {
      val text = o.expression?.text ?: ""
      // A throw becomes a preconditionFailure call. The thrown expression's source text is put
      // into a String(reflecting:) interpolation, so `throw E.bad` reports `E.bad`. With no super
      // call, nothing inside the throw is visited.
      val failureCall = psiFactory.createExpression("preconditionFailure(\"'try!' expression unexpectedly raised an error: \\(String(reflecting: $text))\")", o)
      o.replace(failureCall)
    }
  }
}
