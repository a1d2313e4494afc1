/*
 * Base class for inline-function transforms that rewrite uses of the inlined function's
 * parameters. collectRelativeOffsets records the position of every body reference to each
 * parameter that collectParameter accepts. isTransformAllowed then decides whether a subclass's
 * doTransform may rewrite those references at a call site.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.util.TextRange
import com.intellij.psi.search.searches.ReferencesSearch
import com.jetbrains.swift.codeinsight.resolve.searchScope.SwiftScopeUtil
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression

internal abstract class ArgumentsTransform : SwiftInlineFunctionTransform() {

    override fun collectRelativeOffsets(originalSubject: SwiftInlineFunctionSubject,
                                        referencesSymbolsByTextRanges: Map<TextRange, SwiftInlineFunctionCollectedReferenceData>) {
        // A null parameter list records nothing.
        originalSubject.parameterList?.forEach { param ->
            if (collectParameter(param)) {
                val scope = SwiftScopeUtil.getLocalScopeExtendedWithDocCommentScope(originalSubject.controlFlowOwner)
                // A parameter whose name is not an identifier pattern is skipped.
                val definition = param.nameIdentifier as? SwiftIdentifierPattern ?: return@forEach
                ReferencesSearch.search(definition, scope, false).forEach { ref ->
                    val expr = ref.element as? SwiftReferenceExpression ?: return@forEach
                    addOriginalRelativeOffset(expr, originalSubject, referencesSymbolsByTextRanges)
                }
            }
        }
    }

    /**
     * By default every parameter is collected, and subclasses narrow this.
     */
    open fun collectParameter(parameter: SwiftParameter): Boolean = true

    override fun isTransformAllowed(reference: SwiftReferenceElement<*>, collectedRefData: SwiftInlineFunctionCollectedReferenceData, refData: SwiftInlineFunctionReferenceData, renamings: SwiftInlineFunctionRenamings): Boolean {
        // Allowed when the declaration is modified or no context exists for adding statements; for
        // example, modifyDeclaration false with hasContextToAddStatements true yields false.
        return refData.modifyDeclaration || !refData.hasContextToAddStatements
    }
}
