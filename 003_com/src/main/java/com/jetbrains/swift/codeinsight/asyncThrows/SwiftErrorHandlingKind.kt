/*
 * Enumerates error-handling outcomes, from handled, through unhandled in specific contexts, to not
 * exhaustive.
 */
package com.jetbrains.swift.codeinsight.asyncThrows

enum class SwiftErrorHandlingKind {
    HANDLED,
    RETHROW_NOT_ALLOWED,
    UNHANDLED,
    UNHANDLED_IN_CLOSURE,
    UNHANDLED_IN_AUTOCLOSURE_ARGUMENT,
    UNHANDLED_IN_PROPERTY_INITIALIZER,
    NOT_EXHAUSTIVE,
}
