/*
 * Holds an actor symbol that also carries its declaring scope, which getSwiftScope returns. The
 * no-argument constructor leaves myScope unassigned, so reading the scope before it is set throws
 * on the lateinit access.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations

import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.impl.SymbolProps

class SwiftLocalActorSymbolImpl : SwiftActorSymbolImpl {
  private lateinit var myScope: SwiftScope

  override fun getSwiftScope(): SwiftScope = myScope

  @Deprecated("for serialization only")
  constructor() : super()

  constructor(props: SymbolProps, members: MostlySingularMultiMap<String, SwiftMemberSymbol>, scope: SwiftScope) : super(props, members) {
    myScope = scope
  }
}
