/*
 * Rewrites Swift implicit member expressions (the leading-dot form) into qualified ones by
 * building an expression that names a type and passing it to addQualifier. The qualifier comes
 * from one of two sources. findTypeExpression rebuilds it from a written type element, handling
 * array, dictionary and generic references. disambiguateUsingType instead renders the inferred
 * type as text and parses it back. disambiguateImplicitMemberExpressions applies the inferred-type
 * path to a single node or to every implicit member inside a larger expression.
 */
package com.jetbrains.swift.refactoring

import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftKeyPathExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.impl.types.extractKeyPathParameters

fun SwiftImplicitMemberExpression.disambiguateUsingExpectedTypeElement(typeElement: SwiftTypeElement): SwiftExpression? {
  val expression = findTypeExpression(typeElement, this) ?: return null
  return addQualifier(expression)
}

fun SwiftExpression.disambiguateImplicitMemberExpressions(): SwiftExpression? {
  return when (this) {
    is SwiftImplicitMemberExpression -> disambiguateUsingType()
    else -> {
      // All matches are collected before any is rewritten, so the visitor does not walk nodes that
      // are being replaced.
      collectImplicitMemberExpressions()
        .forEach { it.disambiguateUsingType() }

      // The root is returned, not the rewritten nested results, which are discarded.
      this
    }
  }
}

private fun SwiftExpression.collectImplicitMemberExpressions(): List<SwiftImplicitMemberExpression> {
  val expressions = mutableListOf<SwiftImplicitMemberExpression>()
  accept(object : SwiftRecursiveVisitor() {
    override fun visitImplicitMemberExpression(o: SwiftImplicitMemberExpression) {
      expressions.add(o)
    }
  })
  return expressions
}

fun SwiftImplicitMemberExpression.disambiguateUsingType(unknownTypeFound: Ref<Boolean>? = null): SwiftExpression? {
  val parent = parent
  // Inside a key path, the key path's type is used rather than the member's own type.
  val type = if (parent is SwiftKeyPathExpression) parent.type else type

  unknownTypeFound?.set(type === SwiftType.UNKNOWN)

  // Unknown type with no Ref means give up. With a Ref, the caller is told through it and
  // rewriting still proceeds.
  if (type === SwiftType.UNKNOWN && unknownTypeFound == null) {
    return null
  }

  // Key paths narrow to their root type and calls to the function type's image. If that extraction
  // fails, the unnarrowed type is kept.
  val effectiveType = when (parent) {
    is SwiftKeyPathExpression -> extractKeyPathParameters(type, project)?.root ?: type
    is SwiftCall<*> -> (type.resolveType() as? SwiftFunctionType)?.image ?: type
    else -> type
  }

  // Optionals are unwrapped so the qualifier names the wrapped type; a failed parse yields null.
  val typeExpression = effectiveType.unwrapOptional().asTypeExpression(this)
  return typeExpression?.let { addQualifier(it) }

}

/**
 * Works recursively: [K: V] becomes a dictionary literal with one key-value item, [T] an array
 * literal with one element, and any part that cannot be built makes the whole result null.
 */
fun findTypeExpression(typeElement: SwiftTypeElement, context: PsiElement): SwiftExpression? {
  val factory = SwiftPsiElementFactory.getInstance(context)

  if (typeElement is SwiftArrayDictionaryTypeElement) {
    val expression = factory.createArrayDictionaryExpression(context)
    if (typeElement.isDictionary) {
      expression.add(factory.createDictionaryItem(
        findTypeExpression(typeElement.keyTypeElement ?: return null, context) ?: return null,
        findTypeExpression(typeElement.valueTypeElement ?: return null, context) ?: return null))
    } else {
      // For arrays, the element type is read from keyTypeElement.
      expression.add(findTypeExpression(typeElement.keyTypeElement ?: return null, context) ?: return null)
    }
    return expression
  }

  // Only class types, after unwrapping optionals, can be named; anything else gives null.
  val type = typeElement.type.unwrapOptional() as? SwiftClassType ?: return null

  val result = factory.createReferenceExpression(type.referenceName, emptyList(), context)
  val genericClause = (typeElement as? SwiftReferenceTypeElement)?.genericArgumentClause

  // A written generic clause is copied as is. Without one, a resolved generic symbol gives null
  // because a bare name would lack its arguments, while an unresolved symbol still yields the bare
  // name.
  if (genericClause != null) {
    result.add(genericClause)
  } else {
    val typeSymbol = type.resolveToSymbol()
    if (typeSymbol != null && typeSymbol.genericParameters.isNotEmpty()) {
      return null
    }
  }

  return result
}

/**
 * Prints the type through the presentation builder, then parses that text as an expression at
 * place.
 */
private fun SwiftType.asTypeExpression(place: PsiElement): SwiftExpression? {
  return SwiftPsiElementFactory.getInstance(place).createExpression(
    SwiftGenerateTypePresentationBuilder(place).build(this), place
  )
}
