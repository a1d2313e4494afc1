/*
 * Resolves initializer calls. It looks up members named init of the initializer kind. Argument
 * matching up to checkUpToArgument, with type checks when checkTypes is set, is left to the
 * callable base processor.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.codeinsight.resolve.isStatic

class SwiftInitializerResolverProcessor(context: SwiftPlace,
                                        callInfo: SwiftCallableReferenceInfo,
                                        checkUpToArgument: Int,
                                        checkTypes : Boolean
) : SwiftCallableResolverProcessor<SwiftInitializerSymbol>("init",
        context,
        SwiftDeclarationKind.initializer.asEnumSet(),
        callInfo,
        checkUpToArgument,
        checkTypes) {

    /**
     * The symbol is ignored; the check passes only when the resolve state is marked static.
     */
    override fun checkStaticness(symbol: SwiftInitializerSymbol,
                                 state: ResolveState): Boolean = state.isStatic()
}
