/*
 * Resolves module symbols: a resolver processor limited to the module declaration kind.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftModuleSymbol

class SwiftModuleProcessor(name: String?, context: SwiftPlace)
  : SwiftResolverProcessor<SwiftModuleSymbol>(name, context, SwiftDeclarationKind.module.asEnumSet(), true, SwiftAccessControlContext.GLOBAL_CONTEXT) {

  /**
   * Every symbol handed to doProcess is recorded as a VALID result with no further check, and
   * returning true lets processing continue to later symbols.
   */
  override fun doProcess(symbol: SwiftModuleSymbol, state: ResolveState): Boolean {
    addResult(symbol, state, SwiftResolveResult.Validity.VALID)
    return true
  }
}
