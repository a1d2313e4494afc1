/*
 * Presents an Objective-C symbol as a Swift struct with a given name and member map, anchored at
 * the source symbol's project, file and offset. It has empty attributes and generics, and exactly
 * one supertype.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SymbolProps
import com.jetbrains.swift.symbols.typeDeclarations.SwiftStructSymbolImpl

/**
 * Unlike the enum wrapper, the supertype here is non-null, so the struct always has exactly one
 * superclass.
 */
class SwiftObjcConstantStructWrapperSymbol(symbol: OCSymbol<*>, name: String,
                                           members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
                                           superType: SwiftClassType) : SwiftStructSymbolImpl(SymbolProps(symbol.project!!, symbol.containingFile, name, symbol.complexOffset, SwiftAttributesInfo.EMPTY, null, null), members) {
  init {
    generics = SwiftGenericParametersInfo.EMPTY
    superClasses = listOf(superType)
  }
}
