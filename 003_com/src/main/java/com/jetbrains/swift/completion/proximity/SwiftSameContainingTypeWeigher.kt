/*
 * Ranks member symbols during completion by how their containing type relates to the type at the
 * caret. That type is the qualifier's resolved class type after a dot, or otherwise the enclosing
 * type declaration. It is computed once per location and scores 2 on an exact match, 1 on a match
 * after unwrapping extensions, and 0 otherwise.
 */
package com.jetbrains.swift.completion.proximity

import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

import com.intellij.openapi.util.NullableLazyKey
import com.intellij.psi.Weigher
import com.intellij.psi.util.ProximityLocation
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReferenceImpl
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * If in the location a property access e.g. *object.* then properties from *object* has are getting higher priority
 * Property priority for properties from the same class is higher then for properties from extension.
 * Other places stay the same.
 */
class SwiftSameContainingTypeWeigher : Weigher<SwiftSymbol, ProximityLocation>() {
  /**
   * NullableLazyKey caches the result, null included, on the location, so the PSI lookup runs once
   * per location rather than once per weighed symbol.
   */
  private val LOCATION_CONTAINING_TYPE_SYMBOL: NullableLazyKey<SwiftTypeSymbol, ProximityLocation> = NullableLazyKey.create("locationContainingType") {
    findContainingTypeSymbol(it)
  }
  override fun weigh(symbol: SwiftSymbol, location: ProximityLocation): Comparable<*>? {
    if (symbol !is SwiftMemberSymbol) return null
    val symbolContainingType = SwiftResolveUtil.findContainingTypeByContext(symbol.context) ?: return null
    val locationContainingType = LOCATION_CONTAINING_TYPE_SYMBOL.getValue(location) ?: return null

    return when {
      locationContainingType == symbolContainingType -> 2
      // Types that are equal only after both sides are unwrapped score 1, so they rank below an
      // exact match.
      locationContainingType.unwrapExtension() == symbolContainingType.unwrapExtension() -> 1
      else -> 0
    }
  }

  internal fun findContainingTypeSymbol(location: ProximityLocation): SwiftTypeSymbol? {
    val locationElement = location.position ?: return null
    // If the caret's parent is not a reference element, this returns null and weigh yields null
    // for every symbol.
    val referenceElement = locationElement.parent as? SwiftReferenceElement ?: return null
    val reference = referenceElement.swiftReference as? SwiftReferenceImpl
    val qualifierType = reference?.qualifierType
    return if (qualifierType != null) {
      qualifierType.resolveClassTypeSymbol()
    } else {
      // Without a qualifier type, this falls back to the nearest enclosing type declaration;
      // strict=true skips the position itself.
      PsiTreeUtil.getContextOfType(locationElement, SwiftTypeDeclaration::class.java, true)?.swiftSymbol
    }
  }
}
