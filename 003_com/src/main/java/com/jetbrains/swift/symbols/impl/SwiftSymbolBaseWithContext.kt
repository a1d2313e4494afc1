package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftMemberSymbol

abstract class SwiftSymbolBaseWithContext : SwiftSymbolBaseWithOffset{
  /**
   * Leaves context unset until the deserializer fills it; reading it earlier throws.
   */
  @Deprecated("for serialization only")
  constructor() {
    // serialization
  }
  constructor(props: SymbolProps): super(props) {
    // Throws if the props carry no context.
    context = props.context!!
  }

  final override lateinit var context:SwiftMemberSymbol

  override fun getProjectFile(): SwiftContext = context.projectFile
}
