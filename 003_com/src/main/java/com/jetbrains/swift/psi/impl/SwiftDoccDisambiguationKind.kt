package com.jetbrains.swift.psi.impl

/**
 * How much a DocC symbol link has to say to pick one symbol: nothing beyond the name, the kind
 * of declaration (`-swift.struct`), or the symbol's USR hash.
 */
enum class SwiftDoccDisambiguationKind {
  NONE,
  TYPE,
  USR,
}
