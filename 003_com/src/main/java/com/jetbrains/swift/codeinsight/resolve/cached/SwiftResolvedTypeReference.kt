/*
 * Exposes a type reference's cached resolve results together with the Swift context that it
 * resolves in.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.types.SwiftContext

interface SwiftResolvedTypeReference : SwiftGenericReferenceInfo {
  fun getSwiftContext(): SwiftContext
  val results: SwiftCachedReferenceResults
}
