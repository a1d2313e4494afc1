package com.jetbrains.swift.symbols.impl

/**
 * A stored symbol placed in its file by its name offset; the file comes from the subclass (its own or its
 * context's).
 */
abstract class SwiftSymbolBaseWithOffset : SwiftSymbolBase {
  @Deprecated("for serialization only")
  constructor() : super()

  constructor(props: SymbolProps) : super(props)
}
