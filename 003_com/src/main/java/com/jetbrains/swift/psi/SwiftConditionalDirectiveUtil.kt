/*
 * Resolves #if, #elseif and #else chains against the active build configuration, and walks
 * siblings through them. unwrapConditionalDirective returns the statements of the first branch
 * whose condition SwiftBuildingService accepts. deepFindChildOfType uses that to step into an
 * active #if branch while it scans siblings in one direction for an element of a given type.
 */
package com.jetbrains.swift.psi

import com.intellij.psi.PsiElement
import com.jetbrains.swift.symbols.SwiftBuildingService

fun SwiftConditionalDirective.unwrapConditionalDirective(): List<SwiftStatement>? {
    if (check(directiveCondition)) {
        return statements
    }
    // A failed condition moves on to the #elseif and recurses down the chain. With no #elseif and
    // no #else, the result is null.
    return if (elseIfDirective != null) {
        (elseIfDirective as SwiftConditionalDirective).unwrapConditionalDirective()
    } else {
        elseDirective?.statements
    }
}

/**
 * A null condition is false without asking the building service.
 */
fun check(directiveCondition: SwiftDirectiveCondition?): Boolean {
    return directiveCondition != null && SwiftBuildingService.getInstance().checkDirectiveCondition(directiveCondition)
}

/**
 * Whether the condition holds for the active configuration; a missing condition never does.
 */
@JvmName("checkCondition")
fun SwiftDirectiveCondition?.check(): Boolean = check(this)

inline fun <reified T> PsiElement?.deepFindChildOfType(iterateForward: Boolean): T? {
    var currentElement = this
    while (currentElement != null) {
        if (currentElement is SwiftIfDirective) {
            // If the active branch has statements, the scan continues from its first one among
            // that branch's siblings. If it is empty or no branch is active, the scan skips to the
            // directive's own neighbour.
            val statement = currentElement.unwrapConditionalDirective()?.firstOrNull()
            currentElement = statement ?: currentElement.getSibling(iterateForward)
            continue
        }
        if (currentElement is T) {
            return currentElement
        }
        currentElement = currentElement.getSibling(iterateForward)
    }
    return null
}

fun PsiElement?.getSibling(iterateForward: Boolean): PsiElement? {
    return when (iterateForward) {
        true -> this?.nextSibling
        false -> this?.prevSibling
    }
}
