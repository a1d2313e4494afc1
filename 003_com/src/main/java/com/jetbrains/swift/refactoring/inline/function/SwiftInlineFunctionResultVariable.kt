package com.jetbrains.swift.refactoring.inline.function

/**
 * Private, so these cases are visible only inside this file.
 */
private enum class SwiftInlineFunctionResultVariable {
    SingleReturn,
    NotCreate,
    CreateNullable,
    Create
}
