/*
 * A Swift symbol base that stores its containing member symbol, taken from the props, and derives
 * its project file from that context.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftMemberSymbol

abstract class SwiftSymbolBaseWithContext : SwiftSymbolBaseWithOffset{
  @Deprecated("for serialization only")
  constructor() {
    // serialization
  }
  constructor(props: SymbolProps): super(props) {
    // Throws if the props carry no context.
    myContext = props.context!!
  }

  /**
   * After the serialization constructor this stays unset until filled; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var myContext: SwiftMemberSymbol

  final override fun getContext(): SwiftMemberSymbol = myContext

  override val projectFile: SwiftContext get() = context.projectFile
}
