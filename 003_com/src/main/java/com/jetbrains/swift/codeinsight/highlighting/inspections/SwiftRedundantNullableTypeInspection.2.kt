package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.psi.search.LocalSearchScope
import com.jetbrains.swift.codeinsight.resolve.reference.assignedExpression
import com.jetbrains.swift.codeinsight.resolve.reference.findAllReferenceExpressions
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftOptionalTypeElement
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.types.SwiftType

/**
 * Returns the one type shared by all return statements, or null when there are no returns or their
 * types differ.
 */
fun SwiftFunctionDeclaration.findAllReturnsCommonType(): SwiftType? {
    val set = LinkedHashSet<SwiftType>()

    SwiftReturnUtil.collectReturnStatements(this).forEach { returnStatement ->
        val expression = returnStatement.expression
        // A bare return counts as Void, so mixing it with valued returns gives null.
        set.add(expression?.type ?: SwiftType.VOID)
    }

    return set.singleOrNull()
}

fun SwiftPattern.findAllReferencesAssignedCommonType(): SwiftType? {
    // Only identifier patterns are handled. References with no assigned expression are skipped,
    // and null means zero or several distinct types.
    return (this as? SwiftIdentifierPattern)
               ?.let {
                   it
                       .findAllReferenceExpressions(LocalSearchScope(it.containingFile))
                       ?.map { ref -> ref.assignedExpression()?.type }
               }
               ?.filterNotNull()
               ?.toSet()
               ?.singleOrNull()
}

fun componentOptional(elem: SwiftTypeElement): SwiftTypeElement {
    var element = elem
    // Strips every optional layer, e.g. T?? gives T.
    while (element is SwiftOptionalTypeElement) {
        element = element.component
    }
    return element
}

fun outerOptional(elem: SwiftOptionalTypeElement): SwiftOptionalTypeElement {
    var element = elem
    // Climbs while the parent is still optional and returns the outermost one.
    while (true) {
        element = element.parent as? SwiftOptionalTypeElement
                  ?: return element
    }
}
