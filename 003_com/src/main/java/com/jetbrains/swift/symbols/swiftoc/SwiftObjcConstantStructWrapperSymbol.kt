/*
 * Builds a Swift struct symbol for an Objective-C symbol, the same way as the enum wrapper. It
 * takes the file and offset from the OCSymbol and the name, members and enclosing type from the
 * caller. The enclosing type is kept privately and exposed through containingTypeSymbol.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.project.Project
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftStructSymbolImpl

class SwiftObjcConstantStructWrapperSymbol : SwiftStructSymbolImpl {
  /**
   * Null after the serialization constructor. Otherwise it is set from the constructor argument.
   */
  private var containingType : SwiftTypeSymbol? = null
  override val containingTypeSymbol: SwiftTypeSymbol? get() = containingType

  @Deprecated("for serialization only")
  @Suppress("DEPRECATION")
  constructor() {
  }

  constructor(
    project: Project,
    symbol: OCSymbol,
    name: String,
    members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
    superType: SwiftClassType,
    containingType: SwiftTypeSymbol?
  ) : super(
    SymbolProps(
      project,
      symbol.containingFile,
      name,
      symbol.complexOffset,
      SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES,
      null,
    ),
    members
  ) {
    this.containingType = containingType
    // Generic parameters are always empty for this wrapper.
    setGenerics(SwiftGenericParametersInfo.EMPTY)
    // superType is non-null here, so a struct built this way always has exactly one superclass.
    setSuperClasses(listOf(superType))
  }
}
