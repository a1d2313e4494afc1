/*
 * Resolves types named in property-wrapper attribute positions by reusing the base type resolution
 * and changing only the state each candidate symbol is checked with.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.checkAttributeValidity
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftPropertyWrapperResolverProcessor(
    name: String?,
    context: SwiftPlace,
    referenceInfo: SwiftGenericReferenceInfo,
    acceptMultipleResults: Boolean,
    accessControlContext: SwiftAccessControlContext
) : SwiftTypeResolverProcessor(
    name,
    context,
    referenceInfo,
    acceptMultipleResults,
    accessControlContext
) {
    /**
     * Each symbol reaches the base check with a state from checkAttributeValidity, using this
     * processor's name and the OTHER kind; the base result is returned unchanged.
     */
    override fun doProcess(symbol: SwiftTypeSymbol, initialState: ResolveState): Boolean {
        return super.doProcess(
            symbol,
            symbol.checkAttributeValidity(initialState, name, SwiftAttributeKind.OTHER)
        )
    }
}
