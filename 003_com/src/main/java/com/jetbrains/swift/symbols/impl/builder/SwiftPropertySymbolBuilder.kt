package com.jetbrains.swift.symbols.impl.builder

import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.symbols.impl.SwiftPropertyDeclarationSymbol
import com.jetbrains.swift.symbols.impl.SymbolProps

/**
 * Builds the symbol of a property declaration as a whole, for declarations that bind no single property.
 */
internal class SwiftPropertySymbolBuilder<T>(delegate: SwiftSymbolBuilderState<T>) : SwiftSymbolBuilderBase<T>(delegate) {
  fun buildPropertyDeclarationSymbol(variableDeclaration: T): SwiftPropertyDeclarationSymbol {
    assertType(variableDeclaration, SwiftParserTypes.VARIABLE_DECLARATION)
    // The placeholder name is used because the declaration may bind several names; the offset is the declaration's.
    val props = SymbolProps(projectFile, "<unnamed>", offset(variableDeclaration), collectAttributes(variableDeclaration), memberContext)
    return SwiftPropertyDeclarationSymbol(props)
  }
}
