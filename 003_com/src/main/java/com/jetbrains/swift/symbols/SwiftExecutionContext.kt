/*
 * Immutable record of how code runs: async, throws, whether isolation is needed, and an optional
 * global actor. Each with-method returns this same instance when the requested value already
 * holds, and otherwise builds a copy with just that one value changed.
 */
package com.jetbrains.swift.symbols

data class SwiftExecutionContext(
  val isAsync: Boolean,
  val isThrows: Boolean,
  val isNeedsIsolation: Boolean,
  val globalActor: SwiftActorSymbol?
) {
  /**
   * Splits an async/throws kind into the two flags; getAsyncThrowKind rebuilds a kind from them.
   */
  constructor(asyncThrowsKind: SwiftAsyncThrowsKind, isNeedsIsolation: Boolean, globalActor: SwiftActorSymbol?) :
    this(asyncThrowsKind.isAsync, asyncThrowsKind.isThrowing, isNeedsIsolation, globalActor)

  fun withAsync(): SwiftExecutionContext = if (isAsync) this else SwiftExecutionContext(true, isThrows, isNeedsIsolation, globalActor)
  fun withThrows(): SwiftExecutionContext = if (isThrows) this else SwiftExecutionContext(isAsync, true, isNeedsIsolation, globalActor)
  fun withNeedsIsolation(): SwiftExecutionContext = if (isNeedsIsolation) this else SwiftExecutionContext(isAsync, isThrows, true, globalActor)
  /**
   * Actors are compared with ==, so an equal actor keeps this instance, and passing null clears
   * the actor.
   */
  fun withGlobalActor(globalActor: SwiftActorSymbol?): SwiftExecutionContext =
    if (globalActor == this.globalActor) this
    else SwiftExecutionContext(isAsync, isThrows, isNeedsIsolation, globalActor)

  fun getAsyncThrowKind(): SwiftAsyncThrowsKind = SwiftAsyncThrowsKind.create(isAsync, isThrows)

  companion object {
    // DEFAULT is synchronous, non-throwing, not isolated and has no actor; THROWS differs only in
    // isThrows.
    @JvmField
    val DEFAULT = SwiftExecutionContext(isAsync = false, isThrows = false, isNeedsIsolation = false, globalActor = null)

    @JvmField
    val THROWS = SwiftExecutionContext(isAsync = false, isThrows = true, isNeedsIsolation = false, globalActor = null)
  }
}
