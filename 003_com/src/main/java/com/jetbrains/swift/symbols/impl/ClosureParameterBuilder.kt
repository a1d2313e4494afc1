/*
 * Builds symbol type data for closure parameters by reusing the general parameter builder, set up
 * for the CLOSURE_PARAMETER node type, and reports each such parameter as a closure declaration.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftClosureParameter
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureParameterTypeInfo
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

class ClosureParameterBuilder<in T : Any>(builder: SwiftSymbolBuilder<T>, forLocalScope: Boolean) : ParameterBuilder<T>(
  builder, null, forLocalScope,
  SwiftParserTypes.CLOSURE_PARAMETER) {
  override fun getDeclarationKind(): SwiftDeclarationKind = SwiftDeclarationKind.closure

  /**
   * Checks that the node is a closure parameter, works out whether it is variadic so getType can
   * account for that, then pairs the declared type with the node's PSI element; the cast assumes
   * every item is an AST node.
   */
  override fun getTypeInfo(item: T): SwiftVariableTypeInfo {
    assertType(item, myParameterType)
    val isVarargs = isEllipsis(item)
    val declaredType = getType(item, isVarargs)
    val psi = (item as ASTNode).getPsi(SwiftClosureParameter::class.java)
    return SwiftClosureParameterTypeInfo(psi, declaredType)
  }
}
