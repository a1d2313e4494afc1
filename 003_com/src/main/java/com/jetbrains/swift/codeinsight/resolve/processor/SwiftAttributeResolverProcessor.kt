/*
 * Resolves attribute names to type symbols by reusing the type resolver's handling. Before each
 * symbol is processed, the incoming resolve state is replaced with one derived by
 * checkAttributeValidity from the symbol, the looked-up name and the attribute kind. The parent
 * processor only ever sees that derived state.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.checkAttributeValidity
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftAttributeResolverProcessor(
    name: String?,
    private val kind: SwiftAttributeKind,
    context: SwiftPlace,
    referenceInfo: SwiftGenericReferenceInfo,
    acceptMultipleResults: Boolean,
    accessControlContext: SwiftAccessControlContext
) : SwiftTypeResolverProcessor(name, context, referenceInfo, acceptMultipleResults, accessControlContext) {

    /**
     * The original state is not passed on. Whatever checkAttributeValidity returns for this name
     * and kind is what the parent records.
     */
    override fun doProcess(symbol: SwiftTypeSymbol, state: ResolveState): Boolean {
        return super.doProcess(symbol, symbol.checkAttributeValidity(state, name, kind))
    }
}
