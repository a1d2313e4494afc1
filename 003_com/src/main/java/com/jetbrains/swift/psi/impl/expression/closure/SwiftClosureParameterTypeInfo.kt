/*
 * Supplies a closure parameter's type to symbol lookup: the type written in source when there is
 * one, otherwise the entry at this parameter's position in the closure's inferred function type.
 * One constructor serves written parameters, the other anonymous ones by index; the symbol
 * argument is ignored.
 */
package com.jetbrains.swift.psi.impl.expression.closure

import com.jetbrains.swift.psi.SwiftClosureParameter
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftEllipsisType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

class SwiftClosureParameterTypeInfo : SwiftVariableTypeInfo {
    private val closureExpression: SwiftClosureExpressionImpl
    private val index: Int

    // Declared type in the source
    val declaredType: SwiftType?

    constructor(parameter: SwiftClosureParameter, declaredType: SwiftType?) {
        // An UNKNOWN written type is stored as null, so it counts as undeclared and falls through
        // to inference.
        this.declaredType = if (declaredType == SwiftType.UNKNOWN) null else declaredType
        closureExpression = parameter.parameterOwner as SwiftClosureExpressionImpl
        index = parameter.index
    }

    constructor(expression: SwiftClosureExpressionImpl, index: Int) {
        declaredType = null
        this.closureExpression = expression
        this.index = index
    }

    /**
     * Recomputed on each read; a non-function inferred type or an index outside its domain, such
     * as 3 for two parameters, gives UNKNOWN.
     */
    private val originalParameterType: SwiftType
        get() {
            declaredType?.let { return it }
            val closureType = closureExpression.inferredType
            if (closureType is SwiftFunctionType) {
                val domain = closureType.domain
                if (0 <= index && index < domain.itemCount()) {
                    return domain[index].swiftType
                }
            }
            return SwiftType.UNKNOWN
        }

    override fun getType(symbol: SwiftSymbol): SwiftType = originalParameterType

    /**
     * Decided from the resolved type, so inferred types count too.
     */
    override fun isVariadic(): Boolean = originalParameterType is SwiftEllipsisType

    override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? = declaredType

    override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = null

    override fun hasInitializer(): Boolean = false

    override fun hasDeclaredType(): Boolean {
        return declaredType != null
    }

}
