/*
 * Resolves label names by searching only symbols of the label declaration kind, with everything
 * else left to the base processor.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftLabelSymbol

class SwiftLabelResolverProcessor(name: String?,
                                  context: SwiftPlace)
    : SwiftResolverProcessor<SwiftLabelSymbol>(name, context, SwiftDeclarationKind.label.asEnumSet())
