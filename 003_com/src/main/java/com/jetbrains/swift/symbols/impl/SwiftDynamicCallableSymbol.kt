/*
 * Wraps a function symbol as a synthetic function named dynamicallyCall, keeping the method's
 * file, offset, declared access modifiers, containing type and scope, and records whether named
 * parameters are used. Navigation goes to the wrapped method's definition, and isSynthetic is
 * always true.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getDeclaredAccessModifiers

/**
 * Represents the synthetic `dynamicallyCall` function for a [@dynamicCallable] type.
 */
class SwiftDynamicCallableSymbol(methodSymbol: SwiftFunctionSymbol, val hasNamedParameters: Boolean) :
  SwiftFunctionSymbolImpl(
    SymbolProps(
      methodSymbol.projectFile, "dynamicallyCall", methodSymbol.offset,
      SwiftAttributesInfo.create(getDeclaredAccessModifiers(methodSymbol)), methodSymbol.containingTypeSymbol),
    SwiftDeclarationKind.dynamicCallable, methodSymbol.swiftScope
  ) {

  private val methodSymbol = methodSymbol

  /**
   * Navigation is redirected because this symbol has no declaration of its own.
   */
  override fun locateDefinition(project: Project): PsiElement? = methodSymbol.locateDefinition(project)

  override fun isSynthetic(): Boolean = true
}
