/*
 * Builds the nodes of an error graph for Swift callables, where each node works out which error
 * types its callable can throw. collectErrors walks the callable's definition with a recursive
 * visitor and keeps a stack of catch sets for the enclosing do/catch blocks. A throw statement
 * whose type is not caught propagates that type, and each call made through a throwing try becomes
 * a callee paired with the catch set in force at that point. If the definition is missing or may
 * be overridden by unseen code, Unknown is propagated instead. collectInheritors adds overriding
 * callables as further nodes, and equality and hashing depend only on the callable.
 */
package com.jetbrains.swift.codeinsight.errors

import com.intellij.util.EmptyQuery
import com.intellij.util.Query
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftCatchSet
import com.jetbrains.swift.codeinsight.asyncThrows.catchSet
import com.jetbrains.swift.codeinsight.asyncThrows.resolveCallable
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftThrowingExpressionVisitor
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftOverrideUtil.canBeOverridden
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftThrowStatement
import com.jetbrains.swift.psi.SwiftTryExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil.isProtocolExtension
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftThrowKind
import java.util.Stack

/**
 * Callable-based implementation of the error graph node.
 * Collects errors for a given callable symbol as follows:
 * - errors thrown directly by `throw` statements of the definition and not caught by an enclosing `do`/`catch`
 *   are propagated from this node;
 * - each callable invoked by a throwing `try` expression is added as a callee, together with the enclosing catch set;
 *   if such a callable cannot be resolved, `Unknown` is propagated;
 * - if the definition is unavailable or may be overridden by unknown code, `Unknown` is propagated.
 */
internal class SwiftErrorGraphNode(graph: SwiftErrorGraph<SwiftType>, internal val callable: SwiftCallableSymbol) : SwiftErrorGraph.Node<SwiftType>(graph) {

  override fun collectErrors(): List<SwiftErrorGraph.Callee<SwiftType>> {
    // Callables declared non-throwing yield no callees, and their definition is never located.
    if (callable.throwKind == SwiftThrowKind.NONE) return emptyList()

    val callees = mutableListOf<SwiftErrorGraph.Callee<SwiftType>>()
    val definition = callable.locateDefinition(graph.project)
    val context = SwiftContext.of(callable, graph.project)

    // When the bodies cannot all be seen, the node reports Unknown without walking the definition,
    // so callees stays empty.
    if (definition == null ||
        definition is SwiftFunctionDeclaration && canBeOverriddenByUnknownCode(definition)) {
      propagateUnknownError()
    } else {
      // The top of the stack holds the union of the catch sets of every enclosing do/catch without
      // a default clause; an empty stack means nothing is caught.
      val currentCatch = Stack<SwiftCatchSet>()
      definition.acceptChildren(object : SwiftRecursiveVisitor() {
        override fun visitDoCatchStatement(doCatchStatement: SwiftDoCatchStatement) {
          // A do/catch with a default clause pushes nothing and its body is not visited, so throws
          // and tries inside it add nothing; only its catch clauses are walked.
          if (!doCatchStatement.hasDefaultCatchClause()) {
            if (currentCatch.isEmpty()) {
              currentCatch.push(doCatchStatement.catchSet)
            }
            else {
              // Inner sets are unioned with outer ones: an inner block catching A inside an outer
              // one catching B leaves A∪B on top.
              currentCatch.push(currentCatch.peek().union(doCatchStatement.catchSet))
            }
            doCatchStatement.codeBlock?.accept(this)
            // Popping before the catch clauses are visited makes errors thrown from those clauses
            // checked against the outer blocks only.
            currentCatch.pop()
          }
          doCatchStatement.catchClauseList.forEach { super.visitCatchClause(it) }
        }

        override fun visitTryExpression(tryExpression: SwiftTryExpression) {
          // Try operators that are not throwing are skipped together with their whole operand.
          if (tryExpression.tryOperator.isThrowing) {
            (object : SwiftThrowingExpressionVisitor(true) {
              // Ordinary throwing expressions resolve through resolveCallable; logical binary ones
              // resolve through the symbol of their operator sign, and a non-callable symbol
              // becomes null.
              override fun visit(throwingExpression: SwiftExpression) = visit(throwingExpression.resolveCallable())
              override fun visit(throwingExpression: SwiftLogicalBinaryExpression) = visit(
                throwingExpression.operator.operatorSign.resolveToSymbol() as? SwiftCallableSymbol)

              private fun visit(callable: SwiftCallableSymbol?) {
                if (callable != null) {
                  // The catch set is captured when the call is visited; with no enclosing
                  // do/catch, catchNone is used.
                  val catchSet = if (currentCatch.isEmpty()) SwiftCatchSet.catchNone(context) else currentCatch.peek()
                  callees.add(SwiftErrorGraph.Callee(
                    SwiftErrorGraphNode(graph, callable),
                    object : SwiftErrorGraph.CatchSet<SwiftType> {
                      override fun isEmpty() = catchSet.isEmpty()
                      override fun accepts(error: SwiftType) = catchSet.accepts(error)
                    }
                  ))
                } else {
                  // A callee that cannot be resolved is treated as possibly throwing anything.
                  propagateUnknownError()
                }
              }
            }).process(tryExpression.expression ?: return)
          }
        }
        override fun visitThrowStatement(o: SwiftThrowStatement) {
          // A throw without an expression, or whose type is null, is ignored.
          o.expression?.type?.let {
            // Only the innermost combined set needs checking, because it already includes every
            // outer catch set.
            if (currentCatch.isEmpty() || !currentCatch.peek().accepts(it)) {
              propagateError(it)
            }
          }
        }
      })
    }
    return callees
  }

  /**
   * Returns whether the declaration may be overridden by code that is invisible to us.
   */
  private fun canBeOverriddenByUnknownCode(declaration: SwiftFunctionDeclaration): Boolean {
    // A declaration without a symbol is treated as overridable.
    val symbol = declaration.swiftSymbol ?: return true

    if (!canBeOverridden(symbol)) {
      return false;
    }

    val accessLevel = getAccessLevel(symbol)
    // In Swift, members below public cannot be overridden outside their module.
    if (accessLevel < SwiftAccessLevel.PUBLIC) {
      return false
    }

    // Example: a public class method gives false, an open one gives true, and a public protocol
    // requirement gives true.
    return symbol.containingTypeSymbol is SwiftProtocolSymbol || accessLevel == SwiftAccessLevel.OPEN
  }

  /**
   * Search results that are not callables, and the callable itself, are dropped; each remaining
   * symbol is wrapped in a new node.
   */
  override fun collectInheritors(): Sequence<SwiftErrorGraph.Node<SwiftType>> = searchInheritors(callable)
    .iterator()
    .asSequence()
    .filterIsInstance<SwiftCallableSymbol>()
    .filterNot { it == callable }
    .map { SwiftErrorGraphNode(graph, it) }

  private fun searchInheritors(callable: SwiftCallableSymbol): Query<out OCSymbol> {
    // If no protocol requirement is found, the search yields nothing.
    if (isProtocolExtension(callable.containingTypeSymbol)) {
      // Members of protocol extensions are searched through the protocol requirement they implement
      val protocolCallable = SwiftHierarchySearch.getSuperMethods(callable, graph.project).findFirst() ?: return EmptyQuery.getEmptyQuery()
      return searchInheritors(protocolCallable)
    }
    // Only project sources are searched.
    return SwiftHierarchySearch.searchInheritors(callable, OCSearchScope.getProjectSourcesScope(graph.project), graph.project)
  }

  private fun propagateUnknownError() = propagateError(SwiftType.UNKNOWN)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SwiftErrorGraphNode

    if (callable != other.callable) return false

    return true
  }

  override fun hashCode(): Int {
    return callable.hashCode()
  }

  override fun toString(): String {
    // Errors are sorted together as strings, with inheritor errors marked by a leading down arrow,
    // e.g. "S.f: A, ↓B".
    if (currentDeclarationErrors.isEmpty() && currentInheritorErrors.isEmpty()) return getPresentableQualifiedName(callable)
    val stringBuilder = StringBuilder(getPresentableQualifiedName(callable))
    stringBuilder.append(": ")
    stringBuilder.append((currentDeclarationErrors.map(SwiftType::getPresentableText) +
                          currentInheritorErrors.map { "\u2193${it.presentableText}" }).sorted().joinToString(", "))
    return stringBuilder.toString()
  }

  /**
   * Members of protocol extensions are shown as P.extension.f, which keeps them apart from the
   * requirement P.f.
   */
  private fun getPresentableQualifiedName(callable: SwiftCallableSymbol) = callable.containingTypeSymbol.let {
    if (it == null) callable.presentableName
    else it.presentableName + (if (isProtocolExtension(it)) ".extension" else "") + "." + callable.presentableName
  }
}
