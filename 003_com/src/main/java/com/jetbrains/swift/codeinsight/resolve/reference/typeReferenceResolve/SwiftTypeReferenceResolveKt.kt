@file:JvmName("SwiftTypeReferenceResolveKt")

package com.jetbrains.swift.codeinsight.resolve.reference.typeReferenceResolve

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * When types are checked for a reference in the type inheritance clause of a non-protocol type
 * and the [results] consist of a single accessible protocol, wraps that protocol result so that
 * its substitutor is computed for the inheriting type.
 * Otherwise the [results] are returned unchanged.
 *
 * @param results the resolve results for the reference in question.
 * @param checkTypes whether to check types.
 * @param reference the reference to resolve.
 */
internal fun fillAssociatedTypes(
  results: List<SwiftSymbolResult<out SwiftTypeSymbol>>,
  checkTypes: Boolean,
  reference: SwiftTypeReference
): List<SwiftSymbolResult<out SwiftTypeSymbol>> {
  // Results are wrapped only when types are checked. Without type checking they are returned as
  // they are.
  if (!checkTypes) return results

  if (reference.placeInfo != SwiftTypeReference.Place.inTypeInheritanceClause) return results
  // The member context must be a non-protocol type, so a protocol inheriting another protocol is
  // left unwrapped.
  val inheritor = (reference.memberContext as? SwiftTypeSymbol)?.takeUnless { it is SwiftProtocolSymbol } ?: return results
  // singleOrNull gives null for both empty and multiple results, so ambiguous results pass through
  // unchanged.
  val result = results.singleOrNull()
  if (result != null && result.symbol is SwiftProtocolSymbol && result.isAccessible) {
    return listOf(ProtocolResultWithSubstitutedAssociatedTypes(result, reference, inheritor))
  }
  return results
}
