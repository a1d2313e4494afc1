/*
 * Builds the three name-conflict renamings used when a function body is inlined into a context.
 * Parameter names are checked against references used in the context. Body declarations are
 * checked against the names the argument renaming uses. Body labels are checked against labels
 * used in the context.
 */
@file:JvmName("SwiftInlineFunctionRenamingKt")

package com.jetbrains.swift.refactoring.inline.function

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.refactoring.collectUsedLabelReferencesForContext
import com.jetbrains.swift.refactoring.collectUsedReferenceExpressionsForContext

fun SwiftInlineFunctionSubject.createRenamings(context: PsiElement): SwiftInlineFunctionRenamings {
    val contextReferenceExpressions = collectUsedReferenceExpressionsForContext(context)
    val contextLabelReferences = collectUsedLabelReferencesForContext(context)
    // Parameter names are kept in declaration order, with duplicates and unnamed parameters
    // dropped; an absent parameter list gives an empty set.
    val argumentDeclaredNames = parameterList
        ?.mapNotNullTo(LinkedHashSet(), SwiftParameter::getName)
        ?: emptySet()
    val declarations = SwiftInlineFunctionRecursiveVisitor.CollectDeclarations()
    statementOwner?.acceptChildren(declarations)
    val labels = SwiftInlineFunctionRecursiveVisitor.CollectLabels()
    statementOwner?.acceptChildren(labels)

    val forReferenceExpressionArguments = SwiftInlineFunctionRenaming(argumentDeclaredNames, { contextReferenceExpressions })
    // The used names come from a lambda, so the argument renaming's effectivelyUsedNames is read
    // when this renaming invokes it, not at construction.
    val forReferenceExpressionBody = SwiftInlineFunctionRenaming(
        declarations.names,
        { forReferenceExpressionArguments.effectivelyUsedNames }
    )
    val forLabelReference = SwiftInlineFunctionRenaming(labels.names, { contextLabelReferences })

    return SwiftInlineFunctionRenamings(
        forReferenceExpressionArguments = forReferenceExpressionArguments,
        forReferenceExpressionBody = forReferenceExpressionBody,
        forLabelReference = forLabelReference
    )
}
