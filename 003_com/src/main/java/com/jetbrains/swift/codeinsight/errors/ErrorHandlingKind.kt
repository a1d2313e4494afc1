package com.jetbrains.swift.codeinsight.errors

/**
 * How an error arising at some point is treated by its enclosing context. NOT_EXHAUSTIVE goes with
 * an empty SwiftCatchSet.
 */
enum class ErrorHandlingKind {
  /** An error can be thrown but is caught or repropagated (both `try` and `throws` declarations) */
  HANDLED,

  /** A rethrow symbol (`throws` parameter) can't be propagated and can't appear in `try` expression */
  RETHROW_NOT_ALLOWED,

  /** An error must be repropagated (only `throws` declarations) */
  UNHANDLED,

  /** Same as [UNHANDLED], but error throw occurred in the closure declaration */
  UNHANDLED_IN_CLOSURE,

  /** An error can't be thrown in the autoclosure expression as it's a function call, everything is handled around declaration */
  UNHANDLED_IN_AUTOCLOSURE_ARGUMENT,

  /** An error must be repropagated in property initializer (a new entry in class designated initializer declaration) */
  UNHANDLED_IN_PROPERTY_INITIALIZER,

  /** [com.jetbrains.swift.codeinsight.errors.SwiftCatchSet.isEmpty] is true, but instruction is actually reachable */
  NOT_EXHAUSTIVE,
}
