/*
 * Finds which group of interchangeable Swift numeric type names a type belongs to. A `SwiftType`
 * is first resolved to its class symbol, then each group is tested in order by comparing the
 * symbol's qualified name with every name in it. The first matching group is returned whole, the
 * type's own name included. Types that don't resolve or match give an empty list.
 */
package com.jetbrains.swift.codeinsight

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftTypeSymbol

object SwiftEquivalentTypeNames {
  /**
   * No name appears in both groups, so at most one group can match any type.
   */
  val groups = listOf(listOf("Swift.Float", "Swift.Double", "CoreGraphics.CGFloat"), listOf("Swift.Int", "Swift.Int8", "Swift.Int16", "Swift.Int32", "Swift.Int64"))

  fun findEquivalentTypes(type: SwiftType): List<String>
    = SwiftTypeUtil.resolveClassTypeSymbol(type)?.let { findEquivalentTypes(it) } ?: emptyList()

  private fun findEquivalentTypes(type: SwiftTypeSymbol): List<String> {
    return groups.firstOrNull { type.isInEquivalentTypes(it) } ?: emptyList()
  }

  /**
   * Gives false when the type does not resolve to a class symbol.
   */
  fun SwiftType.isInEquivalentTypes(typeGroup: List<String>) = SwiftTypeUtil.resolveClassTypeSymbol(this)?.let { it.isInEquivalentTypes(typeGroup) } ?: false

  fun SwiftTypeSymbol.isInEquivalentTypes(typeGroup: List<String>): Boolean {
    return typeGroup.any { group -> hasQualifiedName(QualifiedName.asQualifiedName(group), project)}
  }


}
