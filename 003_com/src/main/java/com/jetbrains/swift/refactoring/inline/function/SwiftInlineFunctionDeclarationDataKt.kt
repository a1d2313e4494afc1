/*
 * Provides the analyses that the inline-function data runs on a subject and its declaration. Three
 * boolean checks and the exit-kind choice describe the body's control flow and feed the jump data.
 * A visitor collects every reference expression and reference type, keyed by its range relative to
 * the element. Two hierarchy searches find the methods a function overrides and the inheritors
 * that override it.
 */
@file:JvmName("SwiftInlineFunctionDeclarationDataKt")

package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.search.scopes.OCSearchScopeService
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftDeferStatement
import com.jetbrains.swift.psi.SwiftLocallyOptimizedRecursiveVisitorWithEarlyExit
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.collectReturnStatements
import com.jetbrains.swift.psi.collectThrowStatements
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol

internal fun SwiftInlineFunctionSubject.hasStatementStartingWithClosure(): Boolean {
  // Only top-level statements of the statement owner are checked; if there is no owner, the result
  // is false.
  return statementOwner?.statements?.any { it.firstChild is SwiftClosureExpression } ?: false
}

/**
 * Examples: no returns gives false; a single return that is the last top-level statement gives
 * false; a single return elsewhere gives true; two or more returns give true, even if one of them
 * is last.
 */
internal fun SwiftInlineFunctionSubject.hasEarlyReturns(): Boolean {
  val returnStatements = controlFlowOwner.collectReturnStatements()
  if (returnStatements.isEmpty()) {
    return false
  }
  val singleReturnStatement = returnStatements.singleOrNull() ?: return true
  return singleReturnStatement != statementOwner?.statements?.lastOrNull()
}

internal fun SwiftInlineFunctionSubject.hasDeferStatements(): Boolean {
  return object: SwiftLocallyOptimizedRecursiveVisitorWithEarlyExit<Boolean>() {
    override fun visitDeferStatement(o: SwiftDeferStatement) {
      // Matches only defers whose containing statement sits directly in the body; a defer nested
      // in an inner block is skipped. `exit(true)` stops the walk at the first match.
      if (SwiftPsiImplUtil.findContainingStatement(o)?.context == statementOwner) {
        exit(true)
      }
    }
  }.doRunOnChildren(controlFlowOwner, false)
}

/**
 * Checks run in order. A re-return call site wins, and a missing or empty body gives NoExit. Then
 * a lone return that is the last statement gives SingleReturn, and any other returns give
 * MultipleReturns. Finally, a throwing owner with a top-level throw gives AlwaysThrow. For
 * example, `if x { return 1 }; return 2` has two returns, so it gives MultipleReturns.
 */
internal fun SwiftInlineFunctionSubject.toExplicitExitStatement(refData: SwiftInlineFunctionReferenceData): SwiftInlineFunctionExitStatement {
  return when {
    refData.isReReturn -> SwiftInlineFunctionExitStatement.ReReturn
    else -> {
      val statements = statementOwner?.statements ?: return SwiftInlineFunctionExitStatement.NoExit
      val lastStatement = statements.lastOrNull() ?: return SwiftInlineFunctionExitStatement.NoExit
      val returns = controlFlowOwner.collectReturnStatements()

      val singleReturn = returns.singleOrNull()?.takeIf { it == lastStatement }
      return when {
        singleReturn != null -> SwiftInlineFunctionExitStatement.SingleReturn
        returns.isNotEmpty() -> SwiftInlineFunctionExitStatement.MultipleReturns

        controlFlowOwner.isThrowing() -> {
          val throws = controlFlowOwner.collectThrowStatements()
          // Only throws that are themselves top-level statements count; a throw inside an `if`
          // leaves the result at NoExit.
          if (throws.any { it in statements }) {
            SwiftInlineFunctionExitStatement.AlwaysThrow
          }
          else SwiftInlineFunctionExitStatement.NoExit
        }

        else -> SwiftInlineFunctionExitStatement.NoExit
      }
    }
  }
}

// Keys are reference ranges relative to the text offset of the receiver.
internal fun SwiftPsiElement.collectReferencesSymbolsByOffsets(): Map<TextRange, SwiftInlineFunctionCollectedReferenceData> {
  val map = mutableMapOf<TextRange, SwiftInlineFunctionCollectedReferenceData>()
  // Example: with the receiver's text offset at 100, a reference spanning 120..125 gets the key
  // 20..25.
  val offset = this.textOffset

  this.accept(object : SwiftRecursiveVisitor() {
    override fun visitReferenceExpression(o: SwiftReferenceExpression) {
      visitReference(o)
      // Calling super after recording the reference lets the walk reach references nested inside
      // this one.
      super.visitReferenceExpression(o)
    }

    override fun visitReferenceTypeElement(o: SwiftReferenceTypeElement) {
      visitReference(o)
      super.visitReferenceTypeElement(o)
    }

    private fun visitReference(o: SwiftReferenceElement<*>) {
      val range = o.textRange.shiftLeft(offset)
      // Skips references that start before the receiver's text offset, which can lie after the
      // start of its text range.
      if (range.startOffset < 0) {
        return
      }
      val antecedentData = map[range]
      // Two references with the same relative range would overwrite each other, so the error is
      // logged and the refactoring exits with UnexpectedError.
      if (antecedentData != null) {
        val antecedent = antecedentData.text
        val uninvitedGuest = o.text
        OCLog.LOG.error("Unexpected repeated relative offset $range for reference: $antecedent vs $uninvitedGuest")
        SwiftInlineError.UnexpectedError.exit()
      }
      map[range] = SwiftInlineFunctionCollectedReferenceData(o)
    }
  })

  return map
}

internal fun SwiftFunctionSymbol.findOverriddenIn(project: Project): Set<SwiftMemberSymbol> {
  // Searches only the project's source scope and keeps only member symbols; the LinkedHashSet
  // keeps the search order and drops duplicates.
  return SwiftHierarchySearch.searchInheritors(this, OCSearchScopeService.getInstance(project).projectSourcesScope, project).findAll()
    .filterIsInstanceTo<SwiftMemberSymbol, MutableSet<SwiftMemberSymbol>>(LinkedHashSet())
}

internal fun SwiftFunctionSymbol.findOverrides(project: Project): Set<SwiftCallableSymbol> {
  // Collects all super methods from the hierarchy search and removes duplicates by converting them
  // to a set.
  val allSuperMethods = SwiftHierarchySearch.getSuperMethods(this, project)
  val originalMethods = allSuperMethods.findAll()
  return originalMethods.toSet()
}
