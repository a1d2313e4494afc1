/*
 * Builds the tuple type of a call's or subscript's arguments. Only the full, inferred form goes
 * through the symbols manager, keyed by SwiftArgTypeHolder.
 */
@file:JvmName("SwiftArgumentTypeHolder")

package com.jetbrains.swift.psi.impl.expression

import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftSymbol

fun <T : SwiftSymbol> getArgumentTypeForCallExpressionOrSubscript(expression: SwiftCall<T>, upToArgument: Int, inferTypes: Boolean): SwiftTupleType {
    val buildingService = SwiftBuildingService.getInstance()
    // Only the pair (-1, true) takes the managed path. For example, (2, true) or (-1, false) call
    // buildCallArguments directly.
    return if (upToArgument == -1 && inferTypes) {
        expression.getSymbolsManager().getType(SwiftArgTypeHolder(expression)) { argTypeHolder -> buildingService.buildCallArguments(argTypeHolder.expression, -1, true) } as SwiftTupleType
    } else {
        buildingService.buildCallArguments(expression, upToArgument, inferTypes)
    }
}
