/*
 * Extends recursive type resolution with an attribute check, keeping all other behaviour of
 * SwiftRecursiveTypeResolverProcessor.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.checkAttributeValidity
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * kind is kept only for checkAttributeValidity; the other arguments go unchanged to the
 * superclass.
 */
class SwiftRecursiveAttributeResolverProcessor(name: String?,
                                               private val kind: SwiftAttributeKind,
                                               context: SwiftPlace,
                                               callInfo: SwiftCallableReferenceInfo,
                                               checkTypes: Boolean,
                                               acceptMultipleResults: Boolean)
  : SwiftRecursiveTypeResolverProcessor(name, context, callInfo, checkTypes, acceptMultipleResults) {

  /**
   * The check runs first, and the superclass then processes the symbol with the state that
   * checkAttributeValidity returns for this name and kind, not the incoming state.
   */
  override fun doProcess(symbol: SwiftTypeSymbol, state: ResolveState) =
    super.doProcess(symbol, symbol.checkAttributeValidity(state, name, kind))
}
