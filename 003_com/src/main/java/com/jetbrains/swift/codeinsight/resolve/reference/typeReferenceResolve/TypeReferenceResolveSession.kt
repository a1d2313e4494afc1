package com.jetbrains.swift.codeinsight.resolve.reference.typeReferenceResolve

/**
 * An interface to design a reference session which resolves a [SwiftTypeReference]
 * into a [SwiftSymbolResult].
 */
internal interface TypeReferenceResolveSession {
  /**
   * Invoke a reference resolve.
   */
  fun resolve(): Boolean
}
