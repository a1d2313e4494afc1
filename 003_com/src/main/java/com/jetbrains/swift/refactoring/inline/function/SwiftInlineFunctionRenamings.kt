/*
 * Holds the three renamings createRenamings builds: for arguments, for body declarations and for
 * labels.
 */
package com.jetbrains.swift.refactoring.inline.function

class SwiftInlineFunctionRenamings(
    val forReferenceExpressionArguments: SwiftInlineFunctionRenaming,
    val forReferenceExpressionBody: SwiftInlineFunctionRenaming,
    val forLabelReference: SwiftInlineFunctionRenaming
)
