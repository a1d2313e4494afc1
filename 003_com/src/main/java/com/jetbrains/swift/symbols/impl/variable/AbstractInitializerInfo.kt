/*
 * Derives a variable's type from its initializer expression. Subclasses supply the expression, and
 * getType evaluates its type under recursion protection. A tuple built from a tuple expression is
 * rebuilt through the factory, and the result goes through convertPossibleIUOToOptional. No
 * declared type is ever reported.
 */
package com.jetbrains.swift.symbols.impl.variable

import com.intellij.openapi.util.RecursionManager
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

abstract class AbstractInitializerInfo : SwiftVariableTypeInfo {
  abstract override fun getExpression(symbol: SwiftSymbol): SwiftExpression?

  override fun getType(symbol: SwiftSymbol): SwiftType {
    val initializer = getExpression(symbol) ?: return SwiftType.UNKNOWN
    // doPreventingRecursion returns null when this symbol's type is already being computed further
    // up the stack, such as an initializer that refers to its own variable. That null becomes
    // UNKNOWN below.
    val type: SwiftType? = RecursionManager.doPreventingRecursion(symbol, false) {
      initializer.type
    }
    if (type == null) return SwiftType.UNKNOWN

    var returnType: SwiftType? = type

    // Only tuple types whose producer is TupleExpression are rebuilt via createTupleType. Other
    // types pass through unchanged.
    if (returnType is SwiftTupleType && returnType.producer == SwiftTupleType.Producer.TupleExpression) returnType = SwiftTypeFactory.getInstance().createTupleType(returnType)
    return SwiftVariableTypeInfo.convertPossibleIUOToOptional(returnType)
  }

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? = null

  override fun hasInitializer(): Boolean = true

  override fun hasDeclaredType(): Boolean = false
}
