/*
 * Finds occurrences of an expression within a scope that match it both structurally and by type in
 * the expression's context. Virtual logical expressions are searched with
 * SwiftLogicalExpressionOccurenceVisitor. Ordinary PSI is searched by traversing every element
 * under the scope. Both paths share areElementsEquivalent, which loosens PsiEquivalenceUtil so
 * that synthetic symbol holders with equal kind and name count as the same.
 */
@file:JvmName("SwiftExpressionOccurrencesUtils")

package com.jetbrains.swift.refactoring

import com.intellij.codeInsight.PsiEquivalenceUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionVirtualPsiElement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement

fun getExpressionOccurrences(expression: SwiftExpression, scope: PsiElement): Iterable<SwiftExpression> {
  val type = expression.type
  // Without a known type no type comparison is possible, so only the expression itself is
  // returned.
  if (type === SwiftType.UNKNOWN) {
    return listOf(expression)
  }

  val context = SwiftContext.of(expression)
  if (expression is SwiftLogicalExpressionVirtualPsiElement) {
    val visitor = SwiftLogicalExpressionOccurenceVisitor(expression.logicalExpression, context)
    scope.accept(visitor)
    return visitor.occurrences.map { logicalExpression -> logicalExpression.asVirtualPsi() }
  }
  else {
    // Cheap structural matching runs before the type check, which uses the type computed above.
    return SyntaxTraverser.psiTraverser(scope)
      .filter { element -> areElementsEquivalent(element, expression) }
      .filterIsInstance<SwiftExpression>()
      .filter { expr -> expr.type.equalsInContext(type, context) }
  }
}

private fun areElementsEquivalent(element1: PsiElement, element2: PsiElement): Boolean {
  return PsiEquivalenceUtil.areEquivalent(element1, element2, { o1, o2 ->
                         if (o1 is SwiftSymbolHolderVirtualPsiElement && o2 is SwiftSymbolHolderVirtualPsiElement) {
                           val symbol1 = o1.getSwiftSymbol()
                           val symbol2 = o2.getSwiftSymbol()
                           // Synthetic symbols have no declaration to compare, so declaration kind
                           // and name decide. Every other pair is left to the default comparison.
                           if (symbol1.isSynthetic
                               && symbol2.isSynthetic
                               && symbol1.declarationKind == symbol2.declarationKind
                               && symbol1.name == symbol2.name) {
                             return@areEquivalent true
                           }
                         }
                         return@areEquivalent false
                       }, false)
}

internal fun SwiftLogicalExpression.equivalentTo(other: SwiftLogicalExpression): Boolean {
  // Expressions of different logical classes are never equivalent, even when their children match.
  if (this::class.java != other::class.java) {
    return false
  }

  val iterator = deepChildSequence.iterator()
  val otherIterator = other.deepChildSequence.iterator()
  while (iterator.hasNext() && otherIterator.hasNext()) {
    if (!areElementsEquivalent(iterator.next(), otherIterator.next())) {
      return false
    }
  }

  // Children are compared in lockstep, and both sequences must end together, so three children
  // against four returns false even if the first three match.
  return !iterator.hasNext() && !otherIterator.hasNext()
}
