/*
 * Holds the result of resolving a callable symbol, adding a type-conversion cost to the base
 * symbol result. The object is never changed after construction. Each with* method and
 * invalidate() return a new instance through create(), copying every field except the ones being
 * replaced. The secondary constructor lifts an existing SwiftSymbolResult into this callable form.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.jetbrains.swift.psi.impl.types.substitution.SwiftConversionCost
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftCallableSymbolResultImpl<T: SwiftSymbol> : SwiftSymbolResultImpl<T>, SwiftCallableSymbolResult<T> {

  /**
   * Set once in the constructor; every copy keeps it except withTypeConversions, which replaces
   * it.
   */
  private val typeConversions: SwiftConversionCost

  override fun getTypeConversions(): SwiftConversionCost = typeConversions

  constructor(symbol: T, substitutor: SwiftSubstitutor, mutatingState: SwiftMutatingState?,
              validity: SwiftResolveResult.Validity, isInStaticContext: Boolean, typeConversions: SwiftConversionCost): super(symbol, substitutor, mutatingState, validity, isInStaticContext) {
    this.typeConversions = typeConversions
  }

  /**
   * Shared factory for all copy methods, so the receiver is never altered and callers always get a
   * fresh object.
   */
  private fun create(symbol: T, substitutor: SwiftSubstitutor, mutatingState: SwiftMutatingState?,
                     validity: SwiftResolveResult.Validity, isInStaticContext: Boolean, typeConversions: SwiftConversionCost): SwiftCallableSymbolResultImpl<T> {
    return SwiftCallableSymbolResultImpl(symbol, substitutor, mutatingState, validity, isInStaticContext, typeConversions)
  }

  override fun withValidity(validity: SwiftResolveResult.Validity): SwiftCallableSymbolResultImpl<T> {
    return create(symbol, substitutor, mutatingState, validity, isInStaticContext, typeConversions)
  }

  override fun withSubstitutor(substitutor: SwiftSubstitutor): SwiftCallableSymbolResultImpl<T> {
    return create(symbol, substitutor, mutatingState, validity, isInStaticContext, typeConversions)
  }

  override fun withMutatingState(mutatingState: SwiftMutatingState?): SwiftCallableSymbolResultImpl<T> {
    return create(symbol, substitutor, mutatingState, validity, isInStaticContext, typeConversions)
  }

  /**
   * Replaces the substitutor and the conversion cost together, keeping symbol, mutating state,
   * validity and static flag.
   */
  override fun withTypeConversions(substitutor: SwiftSubstitutor, typeConversions: SwiftConversionCost): SwiftCallableSymbolResultImpl<T> {
    return create(symbol, substitutor, mutatingState, validity, isInStaticContext, typeConversions)
  }

  /**
   * Equivalent to withValidity(INVALID); only the validity differs from the receiver.
   */
  override fun invalidate(): SwiftCallableSymbolResultImpl<T> {
    return create(symbol, substitutor, mutatingState, SwiftResolveResult.Validity.INVALID, isInStaticContext, typeConversions)
  }

  /**
   * Takes symbol, mutating state, validity and static flag from the given result, but uses the
   * passed substitutor instead of the result's own.
   */
  constructor(result: SwiftSymbolResult<T>, substitutor: SwiftSubstitutor, typeConversions: SwiftConversionCost) : this(result.symbol, substitutor, result.mutatingState, result.validity, result.isInStaticContext, typeConversions)
}
