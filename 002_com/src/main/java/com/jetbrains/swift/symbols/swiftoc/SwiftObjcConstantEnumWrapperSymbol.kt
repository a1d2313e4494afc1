/*
 * Presents an Objective-C symbol as a Swift enum with a caller-chosen name and member map, located
 * at the source symbol's project, file and offset. It has no attributes and no generic parameters,
 * and has either one supertype or none.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SymbolProps
import com.jetbrains.swift.symbols.typeDeclarations.SwiftEnumSymbolImpl

/**
 * Throws if the source symbol has no project.
 */
class SwiftObjcConstantEnumWrapperSymbol(symbol: OCSymbol<*>, name: String,
                                         members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
                                         superType: SwiftClassType?) : SwiftEnumSymbolImpl(SymbolProps(symbol.project!!, symbol.containingFile, name, symbol.complexOffset, SwiftAttributesInfo.EMPTY, null, null), members) {
  init {
    generics = SwiftGenericParametersInfo.EMPTY
    // A null supertype leaves the enum with no superclasses.
    superClasses = if (superType == null) emptyList() else listOf(superType)
  }
}
