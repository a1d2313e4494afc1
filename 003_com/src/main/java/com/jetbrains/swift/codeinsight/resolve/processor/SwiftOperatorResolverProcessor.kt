/*
 * Resolves operator symbols, limited to the one declaration kind the caller passes in, with no
 * behaviour of its own beyond SwiftResolverProcessor.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftOperatorSymbol

class SwiftOperatorResolverProcessor(name: String?, context: SwiftPlace, kind: SwiftDeclarationKind)
  : SwiftResolverProcessor<SwiftOperatorSymbol>(name, context, kind.asEnumSet())
