/*
 * Decides whether a function declaration can be inlined. It needs a resolved symbol of a function
 * kind that is not declared inside a protocol, and anything else returns false.
 */
@file:JvmName("SwiftInlineFunctionRefactoringProcessorKt")

package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.project.Project
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.symbols.SwiftProtocolSymbol

fun canInlineSwiftFunctionDeclaration(declaration: SwiftFunctionDeclaration, project: Project): Boolean {
  val symbol = declaration.swiftSymbol ?: return false

  if (!SwiftDeclarationKind.FUNCTIONS.contains(symbol.declarationKind)) return false

  if (symbol.containingTypeSymbol is SwiftProtocolSymbol) return false

  return true
}
