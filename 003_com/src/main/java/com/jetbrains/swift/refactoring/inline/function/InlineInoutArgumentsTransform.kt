/*
 * Replaces each unqualified use of an inout parameter in the inlined body with a reference to the
 * argument passed for it at the call site.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression

internal class InlineInoutArgumentsTransform : ArgumentsTransform() {
    override fun collectParameter(parameter: SwiftParameter): Boolean = parameter.isInout

    override fun doTransform(reference: SwiftReferenceElement<*>, collectedRefData: SwiftInlineFunctionCollectedReferenceData, refData: SwiftInlineFunctionReferenceData, renamings: SwiftInlineFunctionRenamings) {
        // Qualified references such as the member in a.x are left alone.
        if (reference !is SwiftReferenceExpression || reference.qualifier != null) return
        // Names without a matching inout argument stay unchanged.
        val arg = refData.inoutArgumentsByName[reference.name] ?: return
        val expr = arg.createReferenceExpression(renamings.forReferenceExpressionArguments)
        val newRef = reference.replaceWithExpression(expr)
        // Marking the new reference keeps later renaming in this refactoring from touching the
        // caller's argument.
        newRef.markCannotBeRenamedInSwiftInlineRefactoring()
    }
}
