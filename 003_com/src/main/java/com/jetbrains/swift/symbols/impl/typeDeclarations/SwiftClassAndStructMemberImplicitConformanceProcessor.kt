package com.jetbrains.swift.symbols.impl.typeDeclarations

import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftPropertySymbol
import com.jetbrains.swift.symbols.SwiftStructSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Walks the stored properties of a class or struct: Codable can be synthesized when all of them conform, and for a
 * struct also Equatable and Hashable. Static and computed properties are not part of a value.
 */
class SwiftClassAndStructMemberImplicitConformanceProcessor(typeSymbol: SwiftTypeSymbol, project: Project)
  : SwiftMemberImplicitConformanceProcessor<SwiftPropertySymbol>(SwiftPlace.of(typeSymbol, project),
                                                                 SwiftDeclarationKind.property.asEnumSet(),
                                                                 false, true, typeSymbol is SwiftStructSymbol) {

  override fun processImpl(symbol: SwiftPropertySymbol, state: ResolveState): Boolean {
    if (symbol.isStatic || symbol.isComputed) return true
    super.processImpl(symbol, state)
    val type = symbol.swiftType ?: return true
    return processTupleType(type)
  }
}
