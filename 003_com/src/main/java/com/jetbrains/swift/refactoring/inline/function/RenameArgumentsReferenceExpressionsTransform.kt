/*
 * Renames unqualified uses of parameters in the inlined body through the argument renamings, so
 * the body's names line up with the names chosen for the call site.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression

internal class RenameArgumentsReferenceExpressionsTransform : ArgumentsTransform() {
    override fun doTransform(reference: SwiftReferenceElement<*>, collectedRefData: SwiftInlineFunctionCollectedReferenceData, refData: SwiftInlineFunctionReferenceData, renamings: SwiftInlineFunctionRenamings) {
        if (reference !is SwiftReferenceExpression) return
        if (reference.qualifier != null) return
        // rename receives the reference, its current name and handleElementRename as the step that
        // applies the new name.
        val newReference = renamings.forReferenceExpressionArguments.rename(reference, reference.name, reference::handleElementRename)
        // Marking the result keeps it from being renamed a second time.
        newReference.markCannotBeRenamedInSwiftInlineRefactoring()
    }
}
