/*
 * Pairs an async flag with a throw kind so that each combination maps to exactly one of six
 * constants, and the factories pick the constant from those two parts.
 */
package com.jetbrains.swift.symbols

enum class SwiftAsyncThrowsKind(val isAsync: Boolean, val throwKind: SwiftThrowKind) {
  NONE(false, SwiftThrowKind.NONE),
  THROWS(false, SwiftThrowKind.THROWS),
  RETHROWS(false, SwiftThrowKind.RETHROWS),
  ASYNC(true, SwiftThrowKind.NONE),
  ASYNC_THROWS(true, SwiftThrowKind.THROWS),
  ASYNC_RETHROWS(true, SwiftThrowKind.RETHROWS);

  /**
   * True for the THROWS and RETHROWS kinds, async or not; ASYNC carries NONE, so it gives false.
   */
  val isThrowing: Boolean
    get() = throwKind != SwiftThrowKind.NONE

  companion object {
    @JvmStatic
    fun create(isAsync: Boolean, isThrows: Boolean): SwiftAsyncThrowsKind {
      // A plain boolean flag can only lead to THROWS or NONE, never to RETHROWS.
      return create(isAsync, if (isThrows) SwiftThrowKind.THROWS else SwiftThrowKind.NONE)
    }

    @JvmStatic
    fun create(isAsync: Boolean, throwKind: SwiftThrowKind): SwiftAsyncThrowsKind {
      // The when is exhaustive over the enum, so a new throw kind will not compile until it is
      // mapped here.
      return when (throwKind) {
        SwiftThrowKind.NONE -> if (isAsync) ASYNC else NONE
        SwiftThrowKind.THROWS -> if (isAsync) ASYNC_THROWS else THROWS
        SwiftThrowKind.RETHROWS -> if (isAsync) ASYNC_RETHROWS else RETHROWS
      }
    }
  }
}
