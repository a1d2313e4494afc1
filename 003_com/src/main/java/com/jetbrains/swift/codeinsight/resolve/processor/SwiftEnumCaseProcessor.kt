/*
 * A resolver processor that accepts only enum case declarations, looked up by the given name and
 * context.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol

class SwiftEnumCaseProcessor(name: String?, context: SwiftPlace) :
  SwiftResolverProcessor<SwiftEnumCaseSymbol>(name, context, SwiftDeclarationKind.enumCase.asEnumSet())
