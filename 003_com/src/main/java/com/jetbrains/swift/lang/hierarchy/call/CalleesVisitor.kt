/*
 * Walks a Swift code body and reports each callee it reaches. Calls, subscripts, references and
 * operator signs are resolved to a symbol, the symbol is mapped to a PSI target, and the target,
 * symbol and originating expression go to the aggregator. Each visit calls super first, so nested
 * expressions are reported before the expression that encloses them. Property and subscript
 * accesses are reported as the accessor clauses they run.
 */
package com.jetbrains.swift.lang.hierarchy.call

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.isAssigned
import com.jetbrains.swift.codeinsight.resolve.isMutated
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftGetterClause
import com.jetbrains.swift.psi.SwiftModifierBlock
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftModifiersOwner
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement

internal class CalleesVisitor(private val aggregator: SwiftCallHierarchyNodeAggregator,
                     private val provider: SwiftCallStructureProvider,
                     private val project: Project) : SwiftRecursiveVisitor() {

  override fun visitCallExpression(o: SwiftCallExpression) {
    super.visitCallExpression(o)

    // Unresolved calls, and targets that are not SwiftSymbols or have no definition, are skipped
    // without a report.
    val symbol = o.resolveToSymbol() as? SwiftSymbol ?: return
    val source = symbol.toPsi() ?: return
    aggregator.addNodeDescriptor(source, symbol, o)
  }

  override fun visitSubscriptExpression(o: SwiftSubscriptExpression) {
    super.visitSubscriptExpression(o)
    val subscript = o.resolveToSymbol() as? SwiftSubscriptSymbol ?: return
    val psiSubscript = subscript.toPsi() as? SwiftSubscriptDeclaration ?: return
    addNodesForModifierBlock(psiSubscript, o, subscript)
  }

  override fun visitReferenceExpression(o: SwiftReferenceExpression) {
    super.visitReferenceExpression(o)
    val symbol = o.resolveToSymbol() ?: return
    val source = symbol.toPsi() ?: return

    when {
      // A callable used outside a call, such as a function passed as a value, is reported here.
      // Under a call, visitCallExpression reports it instead, so it is not added twice.
      o.parent !is SwiftCallExpression && source is SwiftCallableDeclaration<*> -> {
        aggregator.addNodeDescriptor(source, symbol, o)
      }
      provider.isModifierClauseParameter(source) -> return
      else -> {
        // Other targets are handled like variables through their enclosing initializer. The search
        // is strict, and declarations outside any initializer are skipped.
        val patternBinding = PsiTreeUtil.getParentOfType(source, SwiftPatternInitializer::class.java, true) ?: return
        addNodesForModifierBlock(patternBinding, o, symbol)
      }
    }
  }

  private fun addNodesForModifierBlock(modifiersOwner: SwiftModifiersOwner, expression: SwiftExpression, symbol: SwiftSymbol) {
    // With no explicit accessor block, the implicit getter clause stands in, as with a read-only
    // computed property.
    val code = (modifiersOwner.modifierBlock
                ?: modifiersOwner.implicitGetterClause) as? SwiftPsiElement

    if (code is SwiftModifierBlock) {
      code.modifierClauseList.forEach { clause ->
        val isGetter = clause is SwiftGetterClause

        // A getter counts unless the expression is assigned, and any other clause counts only when
        // it is mutated, so a plain read reports just the getter.
        if (isGetter && !expression.isAssigned() || !isGetter && expression.isMutated()) {
          aggregator.addNodeDescriptor(clause, symbol, expression)
        }
      }

      return
    }

    // A lone implicit getter is reported unconditionally.
    if (code is SwiftModifierClause) {
      aggregator.addNodeDescriptor(code, symbol, expression)
    }
  }

  override fun visitOperatorSign(o: SwiftOperatorSign) {
    super.visitOperatorSign(o)

    val operatorFunction = o.resolveToSymbol() ?: return
    val psiElement = operatorFunction.toPsi() ?: return
    aggregator.addNodeDescriptor(psiElement, operatorFunction, o)
  }

  /**
   * Because this override does not call super, the recursive walk stops here, and calls inside
   * nested functions are not credited to the enclosing body.
   */
  override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) {
    // nested function declarations are not descended into
  }

  /**
   * Synthetic symbols have no source definition, so they are wrapped in a virtual PSI element.
   * Other symbols resolve to their definition, which may be null.
   */
  private fun SwiftSymbol.toPsi(): PsiElement? {
    return if (isSynthetic()) {
      SwiftSymbolHolderVirtualPsiElement(this, project)
    } else {
      locateDefinition(project)
    }
  }
}
