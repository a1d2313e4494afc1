/*
 * Narrows callable resolution to subscript declarations under the fixed name "subscript", and
 * passes the argument-checking settings to the superclass unchanged.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol

/**
 * Adds no members, so matching and filtering come from the superclass.
 */
open class SwiftSubscriptResolverProcessor(
        context: SwiftPlace,
        callInfo: SwiftCallableReferenceInfo,
        checkUpToArgument: Int,
        checkTypes: Boolean
) : SwiftCallableResolverProcessor<SwiftSubscriptSymbol>(
        "subscript",
        context,
        SwiftDeclarationKind.subscript.asEnumSet(),
        callInfo,
        checkUpToArgument,
        checkTypes
)
