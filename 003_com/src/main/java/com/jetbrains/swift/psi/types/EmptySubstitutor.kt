/*
 * Acts as the identity substitutor. Every lookup yields null or an empty map, and types and
 * function domains come back unchanged. A generic symbol becomes a class type of itself. It counts
 * as equal in a context only to this same object, so every other substitutor compares as
 * different.
 */
package com.jetbrains.swift.psi.types

import com.intellij.openapi.progress.ProgressManager
import com.jetbrains.swift.psi.impl.types.substitution.SwiftAbstractSubstitutor
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Substitution is identity function
 */
object EmptySubstitutor : SwiftAbstractSubstitutor() {

  override val self: SwiftTypeSymbol? get() = null
  override val parameterSelf: SwiftTypeSymbol? get() = null

  override fun getSubstitution(parameter: SwiftGenericSymbol) = null
  override fun getSubstitution(associatedType: String) = null
  override fun substitute(domain: SwiftFunctionDomainType): SwiftFunctionDomainType = domain

  override val genericParameterSubstitutionMap: Map<SwiftGenericParameterSymbol, SwiftType>
    get() = emptyMap()

  override val associatedTypeSubstitutionMap: Map<String, SwiftType>
    get() = emptyMap()


  override fun substitute(type: SwiftType): SwiftType {
    // Nothing is changed, but the cancellation check still lets a long substitution walk over many
    // types be interrupted.
    ProgressManager.checkCanceled()
    return type
  }

  override fun substitute(parameter: SwiftGenericSymbol): SwiftType {
    // The symbol is cast to a type symbol and wrapped as a class type, so an unsubstituted
    // parameter still names itself.
    return SwiftTypeFactory.getInstance().createClassType(parameter as SwiftTypeSymbol)
  }

  override fun equalsInContext(other: SwiftSubstitutor, context: SwiftContext): Boolean = this === other

}
