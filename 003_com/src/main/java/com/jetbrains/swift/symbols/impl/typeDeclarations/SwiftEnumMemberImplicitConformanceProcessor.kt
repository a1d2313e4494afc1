package com.jetbrains.swift.symbols.impl.typeDeclarations

import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftEnumSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Walks the cases of an enum: Equatable, Hashable, Comparable and Codable can be synthesized for it when the
 * associated values of every case conform. A case without associated values leaves the conformances as they are.
 */
class SwiftEnumMemberImplicitConformanceProcessor(enumSymbol: SwiftEnumSymbol, project: Project)
  : SwiftMemberImplicitConformanceProcessor<SwiftSymbol>(SwiftPlace.of(enumSymbol, project),
                                                         SwiftDeclarationKind.enumCase.asEnumSet(),
                                                         true, true, true) {

  override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
    super.processImpl(symbol, state)
    // A case with associated values has a function type from their tuple to the enum.
    val type = symbol.swiftType as? SwiftFunctionType ?: return true
    return type.domain.items.all { processType(it.swiftType) }
  }
}
