package com.jetbrains.swift.refactoring.inline.function

/**
 * Whether and how the inlined body gets a variable for its result (chosen by the jump data).
 */
enum class SwiftInlineFunctionResultVariable {
    SingleReturn,
    NotCreate,
    CreateNullable,
    Create
}
