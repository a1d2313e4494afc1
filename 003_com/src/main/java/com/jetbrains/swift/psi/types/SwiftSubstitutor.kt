/*
 * Declares the contract for mapping generic parameters and associated types to Swift types, and
 * for applying that mapping to types, function domains and type objects. New substitutors come
 * from the with methods, each returning a SwiftSubstitutor, and one can be carried inside a
 * ResolveState; EMPTY is the shared default.
 */
package com.jetbrains.swift.psi.types

import com.intellij.psi.ResolveState
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.withSubstitutor

interface SwiftSubstitutor {
  fun substitute(type: SwiftType): SwiftType

  fun substitute(domain: SwiftFunctionDomainType): SwiftFunctionDomainType

  fun substitute(parameter: SwiftGenericSymbol): SwiftType

  fun substitute(type: SwiftTypeObject): SwiftTypeObject

  fun substitute(type: SwiftFunctionType, place: SwiftPlace): SwiftFunctionType

  fun substitute(type: SwiftType, place: SwiftPlace): SwiftType

  val self: SwiftTypeSymbol?

  val parameterSelf: SwiftTypeSymbol?

  fun getSubstitution(parameter: SwiftGenericSymbol): SwiftType? 

  fun getSubstitution(associatedType: String): SwiftType?

  val genericParameterSubstitutionMap: Map<SwiftGenericParameterSymbol, SwiftType>

  val associatedTypeSubstitutionMap: Map<String, SwiftType>

  fun withSubstitution(symbol: SwiftGenericSymbol, mapping: SwiftType): SwiftSubstitutor

  fun withSelf(selfSymbol: SwiftTypeSymbol?): SwiftSubstitutor

  fun withParameterSelf(parameterSelf: SwiftTypeSymbol?): SwiftSubstitutor

  fun withSelves(self: SwiftTypeSymbol?): SwiftSubstitutor

  fun equalsInContext(other: SwiftSubstitutor, context: SwiftContext): Boolean

  /**
   * Starts from a fresh initial state, so no keys from a caller's existing state carry over; only
   * this substitutor is attached.
   */
  fun asResolveState(): ResolveState {
    val state  = ResolveState.initial()
    return state.withSubstitutor(this)

  }

  companion object {
    /**
     * JvmField exposes EMPTY to Java callers as a plain static field.
     */
    @JvmField
    val EMPTY: SwiftSubstitutor = EmptySubstitutor
  }
}
