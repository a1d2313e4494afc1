/*
 * Represents an extension symbol with no source declaration, and isSynthetic reports it as
 * synthetic. The element constructor builds its properties through createProps, starts with an
 * empty member map and passes null as the last base constructor argument.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations

import com.intellij.psi.PsiElement
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.impl.SymbolProps

// Extension that has no declaration in source
open class SwiftSyntheticExtensionSymbol : SwiftExtensionSymbolImpl {

  constructor() : super()

  constructor(props: SymbolProps, members: MostlySingularMultiMap<String, SwiftMemberSymbol>, baseClassType: SwiftType) :
    super(props, members, baseClassType, null)

  constructor(context: PsiElement, baseClassType: SwiftType) : this(createProps(context), MostlySingularMultiMap(), baseClassType)

  override fun isSynthetic(): Boolean = true
}
