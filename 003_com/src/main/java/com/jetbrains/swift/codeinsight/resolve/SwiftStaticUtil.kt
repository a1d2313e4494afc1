/*
 * Determines whether code at an element runs without an instance, by walking outward through PSI
 * contexts to the nearest enclosing element of a few declaration-like kinds and deciding from its
 * kind. Parameter default values and attribute initializers count as static, a member's result
 * comes from its static attribute, and reaching a file or a type declaration without a decision
 * means instance context.
 */
@file:JvmName("SwiftStaticUtil")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.psi.SwiftAttributeInitializer
import com.jetbrains.swift.psi.SwiftAttributes
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers

fun PsiElement.isInStaticContext(): Boolean {
    var where: PsiElement? = this
    while (true) {
        where = PsiTreeUtil.getContextOfType(where,
                true, // strict: we do not want to return element itself
                SwiftControlFlowOwner::class.java,
                SwiftVariableDeclaration::class.java,
                SwiftTypeDeclaration::class.java,
                SwiftAttributeInitializer::class.java,
                SwiftModifierClause::class.java,
                SwiftInitializer::class.java
        )
        // Branches that do not return let the loop continue outward from the current element, for
        // example past a closure nested in a method body.
        when {
            where is SwiftInitializer -> {
                // default value of a parameter
                if (where.parent is SwiftParameter) return true
            }
            where is SwiftModifierClause -> {
                // A modifier clause decides only when a variable declaration encloses it without
                // an intervening control flow owner and that declaration is a type member.
                val variableDeclaration = PsiTreeUtil.getContextOfType(where, SwiftVariableDeclaration::class.java, true, SwiftControlFlowOwner::class.java)
                if (variableDeclaration != null && variableDeclaration.context is SwiftTypeDeclaration) {
                    return (variableDeclaration as SwiftMemberDeclaration).isStatic()
                }
            }
            where is SwiftVariableDeclaration && where.context is SwiftTypeDeclaration -> {
                // Stored property initializers run before self exists, so a non-lazy instance
                // property counts as static, while a lazy one returns false.
                return where.attributes.isStaticOrNotLazy()
            }
            where is SwiftAttributeInitializer -> return true
            where is SwiftAttributesHolder && where.context is SwiftTypeDeclaration -> {
                return where.attributes.isStatic
            }
            where is SwiftFile -> return false
            where == null -> {
                OCLog.LOG.error("swift resolve invoked in non-swift context")
                return false
            }
        }
        // A type declaration reached without a matching branch ends the walk as instance context.
        if (where is SwiftTypeDeclaration) return false
    }
}

private fun SwiftAttributes.isStaticOrNotLazy(): Boolean {
    return isStatic || !hasDeclarationSpecifier(SwiftDeclarationSpecifiers.LAZY)
}

/**
 * Declarations that are not attribute holders are never static.
 */
fun SwiftMemberDeclaration.isStatic(): Boolean {
    return this is SwiftAttributesHolder && attributes.isStatic
}
