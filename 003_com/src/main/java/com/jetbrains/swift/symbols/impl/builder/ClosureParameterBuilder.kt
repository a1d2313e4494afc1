/*
 * Specializes the parameter builder for closure parameters. These have no parent symbol, match
 * CLOSURE_PARAMETER nodes, and report the closure declaration kind.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftClosureParameter
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureParameterTypeInfo
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

internal class ClosureParameterBuilder<T>(builder: SwiftSymbolBuilderState<T>, forLocalScope: Boolean) : ParameterBuilder<T>(builder, parentSymbol = null, forLocalScope, SwiftParserTypes.CLOSURE_PARAMETER) {
  override fun getDeclarationKind(): SwiftDeclarationKind = SwiftDeclarationKind.closure

  /**
   * Pairs the parameter's PSI node with its declared type. The declared type may be absent in
   * closure syntax, which is why the PSI node is kept alongside it.
   */
  override fun getTypeInfo(element: T): SwiftVariableTypeInfo {
    assertType(element, parameterType)
    val declaredType = getType(element)
    val psi = (element as ASTNode).getPsi(SwiftClosureParameter::class.java)
    return SwiftClosureParameterTypeInfo(psi, declaredType)
  }
}
