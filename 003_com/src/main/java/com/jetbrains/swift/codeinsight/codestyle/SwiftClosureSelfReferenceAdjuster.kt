/*
 * Finds reference expressions inside the given PSI elements that resolve to members of a type, or
 * of an extension's base type, and can add an explicit self qualifier to them.
 * addExplicitSelfToReferences takes its context from the first element, gathers the matches and
 * then qualifies each one. collectSelfReferences walks every element with a recursive visitor and
 * keeps the references that pass the requiresSelf test. collectInstanceSelfExpressions separately
 * gathers every self expression under the elements.
 */
@file:JvmName("SwiftClosureSelfReferenceAdjuster")

package com.jetbrains.swift.codeinsight.codestyle

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.psi.impl.types.isSelfQualifierNeeded

fun addExplicitSelfToReferences(self: SwiftTypeSymbol, vararg elements: PsiElement) {
  // With no elements, nothing is done; the context from the first element is used for all of them.
  val elem = elements.firstOrNull() ?: return
  val context = SwiftContext.of(elem) ?: return
  // All references are gathered before any qualifier is added, so the visitor never walks a tree
  // that is being changed.
  val refsToUpdate = collectSelfReferences(self, elements, context)
  refsToUpdate.forEach {
    SwiftPsiUtil.addSelfQualifier(it)
  }
}

fun collectInstanceSelfExpressions(
        vararg elements: PsiElement): List<SwiftReferenceExpression> = buildList {
  val visitor = object : SwiftRecursiveVisitor() {
    override fun visitInstanceSelfExpression(o: SwiftInstanceSelfExpression) {
      this@buildList += o
      // Calling super keeps descending, so nested self expressions are collected as well.
      super.visitInstanceSelfExpression(o)
    }
  }
  elements.forEach { it.accept(visitor) }
}

@JvmOverloads
fun collectSelfReferences(self: SwiftTypeSymbol,
                          elements: Array<out PsiElement>,
                          context: SwiftContext,
                          includeNotNeeded: Boolean = false): List<SwiftReferenceExpression> {
  // An extension is checked against its base type; if the base type does not resolve, the
  // extension symbol itself is used.
  val typeSymbol = (self as? SwiftExtensionSymbol)?.resolveBaseTypeSymbol() ?: self

  val references = mutableListOf<SwiftReferenceExpression>()

  fun SwiftReferenceExpression.requiresSelf(): Boolean {
    fun isMemberOfSelf(symbol: SwiftSymbol): Boolean {
      val containingTypeSymbol = (symbol as? SwiftMemberSymbol)?.containingTypeSymbol ?: return false
      return SwiftInheritanceService.getInstance(context).checkInheritorOrSelf(containingTypeSymbol, typeSymbol)
    }

    val includeExistingSelfQualifier = includeNotNeeded && qualifier is SwiftInstanceSelfExpression
    // References that already have a qualifier are skipped, unless includeNotNeeded is set and
    // that qualifier is self.
    if (this.qualifier != null && !includeExistingSelfQualifier) return false

    // A reference that does not resolve to a valid symbol is never included.
    val symbol = advancedResolve().asValidSymbolResult()?.symbol ?: return false

    // Unless includeNotNeeded is set, the need for self is judged as if inside an escaping closure
    // that has not captured self, and the symbol must belong to a type related to typeSymbol by
    // inheritance or equal to it.
    return (includeNotNeeded || isSelfQualifierNeeded(isInEscapingClosure = true, isSelfCaptured = false, symbol = symbol)) && isMemberOfSelf(symbol)
  }

  val visitor = object : SwiftRecursiveVisitor() {
    override fun visitReferenceExpression(o: SwiftReferenceExpression) {
      if (o.requiresSelf()) {
        references += o
      }

      // Children are visited even after a match, so references nested inside a matched expression
      // are checked too.
      super.visitReferenceExpression(o)
    }
  }

  elements.forEach { it.accept(visitor) }
  return references
}
