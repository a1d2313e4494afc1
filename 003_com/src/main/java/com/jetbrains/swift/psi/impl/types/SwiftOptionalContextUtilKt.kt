/*
 * Adjusts how many optional levels a Swift type has at a use site, based on the optional bindings
 * around that use. Both public adjustOptionalLevelForContext overloads build an
 * OptionalBindingContext by walking the PSI context chain from the use site up to the nearest type
 * declaration. The walk counts enclosing non-guard condition bindings and earlier guard bindings
 * that rebind the same symbol, and it stops early at a binding with an explicit type annotation.
 * getAdjustedType then unwraps that many levels, or wraps a weak reference in an optional when no
 * binding unwraps it. The two leaf predicates at the end classify identifier tokens inside
 * optional binding conditions.
 */
@file:JvmName("SwiftOptionalContextUtilKt")

package com.jetbrains.swift.psi.impl.types

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftConditionClause
import com.jetbrains.swift.psi.SwiftConditionClauseOwner
import com.jetbrains.swift.psi.SwiftExpressionCondition
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftTypeAnnotation
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftSymbol

fun SwiftType.adjustOptionalLevelForContext(reference: SwiftReferenceExpression): SwiftType {
  // The reference's own resolved symbol, which may be null, drives the binding lookup, and its own
  // weak flag is used directly.
  val context = reference.getOptionalBindingContext()
  val isWeak = reference.isWeakReference
  return getAdjustedType(context, isWeak, SwiftContext.of(reference))
}

fun SwiftType.adjustOptionalLevelForContext(symbol: SwiftSymbol, place: PsiElement): SwiftType {
  // The nearest reference expression at or above place supplies the weak check; only weak
  // references whose expression resolves to symbol count, and no reference means not weak.
  val reference = SwiftPsiUtil.nonStrictParentOfType(place, SwiftReferenceExpression::class)
  val isWeak = reference?.let { expression ->
    SwiftResolveUtil.isWeakReference(expression) {
      (it.expression as? SwiftReferenceExpression)?.resolveToSymbol() == symbol
    }
  } ?: false
  val context = symbol.getOptionalBindingContext(place)
  return getAdjustedType(context, isWeak, SwiftContext.of(place))
}

private fun SwiftType.getAdjustedType(context: OptionalBindingContext,
                                      isWeakReference: Boolean,
                                      swiftContext: SwiftContext): SwiftType {
  // An annotated binding's type replaces the receiver, and the level counted inside that binding
  // still applies to it. Example: `if let x = x { if let x = x { x } }` gives (2, null), so T??
  // becomes T. A weak reference with no binding turns T into T?. Wrapping is skipped whenever an
  // overriding type exists, even at level 0.
  var type = context.overridingType ?: this
  return when {
    context.unwrappingLevel == 0 && context.overridingType == null && isWeakReference ->
      SwiftTypeFactory.getInstance().wrapInOptionalType(type, swiftContext)
    context.unwrappingLevel > 0 -> type.unwrapOptional(context.unwrappingLevel)
    else -> type
  }
}

private fun SwiftReferenceExpression.getOptionalBindingContext(): OptionalBindingContext {
  val symbol = this.resolveToSymbol()
  return symbol.getOptionalBindingContext(this)
}

/**
 * Walks outward through context parents, so bindings are met innermost first; a null symbol can
 * still match through self expressions.
 */
private fun SwiftSymbol?.getOptionalBindingContext(place: PsiElement): OptionalBindingContext {
  var unwrappingLevel = 0

  var eachParent = place.context
  // Stops at a type declaration, so bindings in an enclosing type's members never count.
  while (eachParent != null && eachParent !is SwiftTypeDeclaration) {
    when (eachParent) {
      is SwiftConditionClauseOwner -> {
        // Because this is a when, an element that is a condition-clause owner is handled only
        // here, even if it is also a statement owner.
        val reference = eachParent.containsMatchingOptionalBindingReference(this, place)
        // A guard binding only takes effect after the guard statement, which the statement-owner
        // branch handles.
        if (eachParent !is SwiftGuardStatement && reference != null) {
          val typeRef = reference.getExplicitTypeIfPresent()
          if (typeRef != null) {
            // The first annotated binding found is the nearest one, and the returned level counts
            // only bindings closer to place.
            return OptionalBindingContext(unwrappingLevel, typeRef)
          }
          unwrappingLevel++
        }
      }
      is SwiftStatementOwner -> {
        // A guard child counts only if it ends strictly before place starts, so uses inside the
        // guard's own condition or else-body are not unwrapped.
        SwiftPsiUtil.getChildSequence(eachParent).filterIsInstance<SwiftGuardStatement>().forEach {
          val endOffset = it.textRange.endOffset
          val reference = it.containsMatchingOptionalBindingReference(this, place)
          if (place.textOffset > endOffset && reference != null) {
            val typeRef = reference.getExplicitTypeIfPresent()
            if (typeRef != null) {
              return OptionalBindingContext(unwrappingLevel, typeRef)
            }
            unwrappingLevel++
          }
        }
      }
    }

    eachParent = eachParent.context
  }
  return OptionalBindingContext(unwrappingLevel, null)
}

private fun SwiftReferenceExpression.getExplicitTypeIfPresent(): SwiftType? {
  // Scans direct children only; returns null when there is no annotation or the annotation has no
  // type element.
  var sibling = this.firstChild
  while (sibling != null && sibling !is SwiftTypeAnnotation) {
    sibling = sibling.nextSibling
  }
  sibling as? SwiftTypeAnnotation ?: return null
  return sibling.typeElement?.type
}

private fun SwiftConditionClauseOwner.containsMatchingOptionalBindingReference(symbol: SwiftSymbol?,
                                                                               place: PsiElement): SwiftReferenceExpression? {
  // Only the first condition clause child is inspected.
  var sibling = this.firstChild
  while (sibling != null && sibling !is SwiftConditionClause) {
    sibling = sibling.nextSibling
  }
  sibling as? SwiftConditionClause ?: return null
  val bindingVariable = SwiftPsiUtil.getChildSequence(sibling).filterIsInstance<SwiftOptionalBindingVariable>()
  return bindingVariable.mapNotNull {
    it.getOptionalBindingReference(symbol)
  }.firstOrNull {
    // Qualified references and calls are rejected. A self use matches any self binding; other uses
    // match when the bound reference resolves to the symbol's definition.
    !SwiftPsiUtil.isQualified(it) && it !is SwiftCallExpression &&
    (place is SwiftInstanceSelfExpression && it is SwiftInstanceSelfExpression || symbol != null && it.resolve() == symbol.locateDefinition(place.project))
  }
}

private fun SwiftOptionalBindingVariable.getOptionalBindingReference(symbol: SwiftSymbol?): SwiftReferenceExpression? {
  var child = this.firstChild
  while (child != null && child !is SwiftPatternInitializer) {
    child = child.nextSibling
  }
  (child as? SwiftPatternInitializer)?.let {
    val reference = it.getReferenceFromConventionalOptionalBinding(this, symbol)
    if (reference != null)
      return reference
  }

  // Falls back to the variable's first direct child that is a reference expression.
  child = this.firstChild
  while (child != null && child !is SwiftReferenceExpression) {
    child = child.nextSibling
  }
  return child as? SwiftReferenceExpression
}

private fun SwiftPatternInitializer.getReferenceFromConventionalOptionalBinding(variable: SwiftOptionalBindingVariable,
                                                                                symbol: SwiftSymbol?): SwiftReferenceExpression? {
  if (!variable.shadowsOriginalIdentifier(symbol)) return null
  return this.initializer?.expression as? SwiftReferenceExpression
}

private fun SwiftOptionalBindingVariable.shadowsOriginalIdentifier(originalSymbol: SwiftSymbol?): Boolean {
  // True when any pattern variable is named like the symbol or "self"; a missing pattern
  // initializer yields false.
  if (originalSymbol == null) return false
  val name = originalSymbol.name
  return this.patternInitializer?.variables
    ?.asSequence()
    ?.map { it.name }
    ?.any { it == name || it == "self" } ?: false
}

fun LeafPsiElement.isOptionalBindingDeclaration(): Boolean {
  // True when the nearest preceding leaf, skipping whitespace, comments and error leaves, is a
  // binding prefix token, and the leaf sits strictly inside both an expression condition and a
  // condition clause.
  val optionalSpecifier = SwiftPsiUtil.getPrevNonWhitespaceCommentErrorLeaf(this)
  if (optionalSpecifier != null && SwiftTokenTypes.OPTIONAL_BINDING_PREFIXES.contains(SwiftPsiUtil.getElementType(optionalSpecifier)) &&
      PsiTreeUtil.getParentOfType(this, SwiftExpressionCondition::class.java, true) != null &&
      PsiTreeUtil.getParentOfType(this, SwiftConditionClause::class.java, true) != null) {
    return true
  }
  return false
}

fun LeafPsiElement.isOptionalBindingIdentifier(): Boolean {
  val bindingExpression = PsiTreeUtil.getParentOfType(this, SwiftOptionalBindingVariable::class.java, true)
  if (bindingExpression != null) {
    val initializer = PsiTreeUtil.getParentOfType(this, SwiftInitializer::class.java, true)
    // With no enclosing initializer, the leaf inside the binding variable counts as the bound
    // identifier.
    if (initializer == null) return true
    val clause = PsiTreeUtil.getParentOfType(this, SwiftConditionClause::class.java, true) ?: return false
    // An initializer inside the clause means the leaf is in the bound value expression, so the
    // result is false; an initializer enclosing the whole clause does not disqualify it.
    return !clause.textRange.contains(initializer.textRange)
  }
  return false
}
