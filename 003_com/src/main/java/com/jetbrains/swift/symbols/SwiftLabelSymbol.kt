package com.jetbrains.swift.symbols

import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.impl.SwiftSymbolBaseWithFile
import com.jetbrains.swift.symbols.impl.SymbolProps

/**
 * The label of a labeled statement (`outer: for ...`), the target of `break outer` / `continue outer`; visible in
 * the statement's scope.
 */
class SwiftLabelSymbol : SwiftSymbolBaseWithFile {
  private var myScope: SwiftScope? = null

  @Deprecated("for serialization only")
  constructor() : super()

  constructor(props: SymbolProps, scope: SwiftScope?) : super(props) {
    myScope = scope
  }

  override fun getContext(): SwiftMemberSymbol? = null

  override fun getDeclarationKind(): SwiftDeclarationKind = SwiftDeclarationKind.label

  override fun getSwiftType(): SwiftType? = null

  override fun getSwiftScope(): SwiftScope? = myScope
}
