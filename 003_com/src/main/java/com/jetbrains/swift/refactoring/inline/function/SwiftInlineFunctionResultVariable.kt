package com.jetbrains.swift.refactoring.inline.function

/**
 * Internal: the jump data and the helpers beside it choose among these cases.
 */
internal enum class SwiftInlineFunctionResultVariable {
    SingleReturn,
    NotCreate,
    CreateNullable,
    Create
}
