@file:JvmName("SwiftInlineFunctionCallQualifierKt")

package com.jetbrains.swift.refactoring.inline.function

import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

/**
 * Derives a variable name from the expression: the referenced name with its initial character
 * lowercased, looking through calls to their callee, or the fallback name otherwise.
 */
internal tailrec fun SwiftExpression.createReferenceName(fallbackName: String): String {
    // Calls are followed to their callee, so a qualifier `Builder()` gives "builder". Something
    // like a literal gives the fallback name.
    return when (this) {
        is SwiftReferenceExpression -> name.replaceFirstChar { it.lowercase() }
        is SwiftCallExpression -> expression.createReferenceName(fallbackName)
        else -> fallbackName
    }
}

internal fun findExplicitQualifier(
    reference: SwiftReferenceExpression,
    fallbackName: String,
): SwiftInlineFunctionCallQualifier {
    val qualifier = reference.qualifier
        ?: return SwiftInlineFunctionCallQualifier.Unqualified

    // An unqualified reference can simply be copied; any other qualifier needs a local variable
    if (qualifier is SwiftReferenceExpression && !SwiftPsiUtil.isQualified(qualifier)) {
        return SwiftInlineFunctionCallQualifier.Reference(qualifier)
    }

    return SwiftInlineFunctionCallQualifier.Expression(qualifier, fallbackName)
}

internal fun SwiftFunctionDeclaration.findStaticQualifier(): SwiftInlineFunctionCallQualifier? {
    val symbol = swiftSymbol ?: return null
    // Only static functions get an implicit type qualifier. Any other function, or an unresolved
    // one, gives null.
    if (!symbol.isStatic) return null

    // If the containing type or its text is unavailable, the call is treated as having no
    // qualifier at all.
    val type = symbol.containingTypeSymbol?.swiftType?.getReferenceAdjustedText(this)
        ?: return SwiftInlineFunctionCallQualifier.Unqualified

    // The type text is adjusted for this declaration's context and then parsed as a reference
    // expression.
    val reference = SwiftPsiElementFactory.getInstance(this)
        .createReferenceExpression(type, emptyList(), this)

    return SwiftInlineFunctionCallQualifier.Reference(reference)
}
