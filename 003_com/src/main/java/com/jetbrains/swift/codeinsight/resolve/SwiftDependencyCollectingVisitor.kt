/*
 * Collects resolve dependencies of an expression tree. Each reference expression that is not
 * implicitly qualified, and each operator sign, adds its reference paired with the resolve cache
 * kind and is not descended into. Other elements recurse normally, while implicit member, array or
 * dictionary, and closure expressions are skipped entirely.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftRecursiveLogicalExpressionAndPsiVisitor
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftDependencyCollectingVisitor : SwiftRecursiveLogicalExpressionAndPsiVisitor() {

  /**
   * Exposed as a read-only List, but backed by an ArrayList that add casts back to mutable.
   */
  val dependencies: List<Pair<Any, CacheKind<*>>> = arrayListOf()

  override fun visitElement(element: PsiElement) {
    // Because no branch here calls super for a matched reference expression or operator sign, that
    // element's children are never visited.
    when (element) {
      is SwiftReferenceExpression ->
        if (!SwiftPsiUtil.isImplicitlyQualified(element)) add(element)
      is SwiftOperatorSign -> add(element)
      else -> super.visitElement(element)
    }
  }

  private fun add(element: SwiftReferenceElement<*>) {
    (dependencies as MutableList).add(Pair(element.swiftReference, CacheKind.resolve<SwiftSymbol>()))
  }

  // Dependencies inside these expressions are not collected.
  override fun visitImplicitMemberExpression(o: SwiftImplicitMemberExpression) {}

  override fun visitArrayDictionaryExpression(o: SwiftArrayDictionaryExpression) {}

  override fun visitClosureExpression(o: SwiftClosureExpression) {}

}
