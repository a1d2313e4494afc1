package com.jetbrains.swift.psi.types

import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * A function type `(domain) async throws -> image`, with the attributes of the type (`@escaping`, a global actor).
 */
interface SwiftFunctionType : SwiftType {
  val domain: SwiftFunctionDomainType

  val image: SwiftType

  val asyncThrowsKind: SwiftAsyncThrowsKind

  val isThrows: Boolean

  val isAsync: Boolean

  val isEscaping: Boolean

  /**
   * Needs a context because the attribute is resolved to a type symbol; the result may be null.
   */
  fun resolveAttribute(context: SwiftContext): SwiftTypeSymbol?

  fun substitute(domain: SwiftFunctionDomainType, image: SwiftType): SwiftFunctionType

  /**
   * Unlike the domain's signature check, this one does not accept a null context.
   */
  fun hasSameSignature(type: SwiftFunctionType, context: SwiftContext): Boolean
}
