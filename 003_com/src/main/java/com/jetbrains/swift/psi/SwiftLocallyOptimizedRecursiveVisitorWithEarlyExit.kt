/*
 * Replaces the inherited visits of type declarations, closures, functions, variable declarations
 * and expressions with empty bodies, so these elements are not handled here.
 */
package com.jetbrains.swift.psi

abstract class SwiftLocallyOptimizedRecursiveVisitorWithEarlyExit<T> : SwiftRecursiveVisitorWithEarlyExit<T>() {
  override fun visitTypeDeclaration(o: SwiftTypeDeclaration) {}
  override fun visitClosureExpression(o: SwiftClosureExpression) {}
  override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) {}
  override fun visitVariableDeclaration(o: SwiftVariableDeclaration) {}
  override fun visitExpression(o: SwiftExpression) {}
}
