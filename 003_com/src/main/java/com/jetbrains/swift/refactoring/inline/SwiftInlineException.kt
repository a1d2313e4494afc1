package com.jetbrains.swift.refactoring.inline

/**
 * Carries an inline error out of nested checks; its message is the error's full text, including
 * the refactoring prefix.
 */
internal class SwiftInlineException(val reason: SwiftInlineError) : RuntimeException() {

  override val message: String
    get() = reason.message
}
