/*
 * Builds IntelliJ PSI patterns that accept a Swift call argument with a given label only when the
 * call two parent levels up resolves to a named callable declared in a given type. The label check
 * runs first. The call check resolves references only after a syntactic prefilter. The String
 * overload interns the class name and delegates.
 */
package com.jetbrains.swift.lang

import com.intellij.openapi.util.NlsSafe
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.symbols.SwiftCallableSymbol

object SwiftPsiPatterns {
    /**
     * argumentName is compared with ==, so a null argumentName accepts only arguments whose name
     * is null.
     */
    fun argumentResolvesTo(className: QualifiedName, @NlsSafe symbolName: String, @NlsSafe argumentName: String?): PsiElementPattern.Capture<SwiftArgument> =
        psiElement(SwiftArgument::class.java).with(object : PatternCondition<SwiftArgument>("argument=$argumentName") {
            override fun accepts(argument: SwiftArgument, context: ProcessingContext?) = argument.name == argumentName
        }).withSuperParent(
            2,
            psiElement(SwiftCallExpression::class.java).with(object :
                PatternCondition<SwiftCallExpression>("$className.$symbolName") {
                override fun accepts(element: SwiftCallExpression, context: ProcessingContext?): Boolean {
                    val invokedExpression = element.invokedExpression ?: return false
                    // Resolves only when the callee could be symbolName: every "init" call, since
                    // its callee is spelled as a type, implicit member calls like .foo(...), or
                    // references with exactly that name.
                    if (symbolName == "init" || invokedExpression is SwiftImplicitMemberExpression
                        || invokedExpression is SwiftReferenceExpression && invokedExpression.name == symbolName
                    ) {
                        // Accepts if any candidate is a callable named symbolName whose containing
                        // type has qualified name className; a null containing type fails through
                        // == true.
                        return element.multiResolveReference(false).any { result ->
                            val symbol = result.symbol
                            return@any symbol is SwiftCallableSymbol && symbolName == symbol.name &&
                                    symbol.containingTypeSymbol?.hasQualifiedName(className, element.project) == true
                        }
                    }
                    return false
                }
            }))

    fun argumentResolvesTo(@NlsSafe className: String, @NlsSafe symbolName: String, @NlsSafe argumentName: String?): PsiElementPattern.Capture<SwiftArgument> =
        argumentResolvesTo(QualifiedName.asInternedQualifiedName(className), symbolName, argumentName)
}
