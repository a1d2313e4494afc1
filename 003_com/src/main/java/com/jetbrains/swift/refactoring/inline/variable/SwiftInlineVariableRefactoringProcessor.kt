/*
 * Binds the variable inline refactoring to the shared processor and supplies the eligibility
 * check, which accepts only identifier patterns that declare local or global variables.
 */
package com.jetbrains.swift.refactoring.inline.variable

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.refactoring.inline.SwiftInlineDeclarationKind
import com.jetbrains.swift.refactoring.inline.SwiftInlineRefactoringProcessor

/**
 * Variable-specific entry to the shared inline processor, created by the options dialog.
 */
class SwiftInlineVariableRefactoringProcessor(
  refactoring: SwiftInlineVariableRefactoring,
  inlineThisOnly: Boolean,
  deleteAfter: Boolean,
  kind: SwiftInlineDeclarationKind,
  editor: Editor,
  project: Project
) : SwiftInlineRefactoringProcessor(refactoring, inlineThisOnly, deleteAfter, kind, editor, project)

private val SWIFT_INLINE_VARIABLE_DECLARATION_KIND = setOf(SwiftDeclarationKind.localVariable, SwiftDeclarationKind.globalVariable)

/**
 * The pattern's kind is tested against the two-element set, e.g. localVariable gives true and any
 * other declaration kind gives false.
 */
fun canInlineSwiftVariableDeclaration(pattern: SwiftIdentifierPattern): Boolean {
  return pattern.declarationKind in SWIFT_INLINE_VARIABLE_DECLARATION_KIND
}
