/*
 * Represents one call argument bound to a parameter while inlining a function. Named, Expression
 * and Inout are the three forms it can take. getLiteralExpression supplies a copy that can be
 * substituted directly when the parameter type has no side effects and the argument is void or a
 * literal. A cast is added when the literal was implicitly converted. Expression casts literals
 * whose nominal type differs from the parameter type. Inout strips the `&`, finds the explicit
 * qualifier, and pairs createVariableDeclaration with createReferenceExpression so that a
 * qualifier given as an expression is stored in a renamed variable and then referenced through it.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftInoutExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.types.isTypeWithNoSideEffect
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.inline.isVoidExpression

/**
 * argument [expression] convertible to left-side [swiftType]
 * left-side means parameter usage within function state
 */
sealed class SwiftInlineFunctionArgument(
    val swiftType: SwiftType,
    private val expression: SwiftExpression,
    protected val context: PsiElement
) {
    /**
     * The base form returns the argument exactly as written; subclasses override it to adjust the
     * type or unwrap it.
     */
    open val typedExpression = expression

    /**
     * Returns null whenever the argument cannot be substituted directly as a literal.
     */
    fun getLiteralExpression(): SwiftExpression? {
        val swiftContext = SwiftContext.of(context)
        // The parameter type is checked first; for a type with side effects even a literal
        // argument returns null.
        if (!swiftType.isTypeWithNoSideEffect(swiftContext)) return null
        // A void expression is returned as a copy even though it is not a literal.
        if (expression.isVoidExpression) return expression.copy() as SwiftExpression
        val literalCall = expression as? SwiftLiteralExpression ?: return null
        // Every returned expression is a copy, so the original argument element at the call site
        // is not moved.
        if (!literalCall.isImplicitlyConverted) return literalCall.copy() as SwiftLiteralExpression
        val psiFactory = SwiftPsiElementFactory.getInstance(literalCall)
        // An implicitly converted literal is wrapped in a cast to swiftType so that it keeps the
        // parameter's type once substituted.
        return psiFactory.createCastExpression(literalCall.copy() as SwiftLiteralExpression, swiftType, context) as SwiftExpression
    }

    class Named(val name: String, swiftType: SwiftType, expression: SwiftExpression, context: PsiElement) : SwiftInlineFunctionArgument(swiftType, expression, context)

    class Expression(swiftType: SwiftType, expression: SwiftExpression, context: PsiElement) : SwiftInlineFunctionArgument(swiftType, expression, context) {
        override val typedExpression: SwiftExpression
            get() {
                val untypedExpression = super.typedExpression
                // Non-literal arguments are returned unchanged and uncast.
                if (untypedExpression !is SwiftLiteralExpression) return untypedExpression
                // For example, an integer literal whose nominal type already equals the parameter
                // type is returned as is. One passed for a differing parameter type such as Double
                // falls through to the cast.
                if (untypedExpression.nominalType.equalsInContext(swiftType, SwiftContext.of(context))) return untypedExpression

                val psiFactory = SwiftPsiElementFactory.getInstance(untypedExpression)
                return psiFactory.createCastExpression(untypedExpression.copy() as SwiftLiteralExpression, swiftType, context) as SwiftExpression
            }
    }

    class Inout(val name: String, swiftType: SwiftType, expression: SwiftExpression, context: PsiElement): SwiftInlineFunctionArgument(swiftType, expression, context) {
        /**
         * Properties initialize in declaration order at construction, so an argument without `&`
         * makes the constructor abort with InvalidArguments.
         */
        override val typedExpression: SwiftExpression = (super.typedExpression as? SwiftInoutExpression)?.expression ?: SwiftInlineError.InvalidArguments.exit()
        /**
         * The inout target must be a reference expression, such as `x` or `a.x`; anything else
         * also aborts construction.
         */
        private val reference: SwiftReferenceExpression = typedExpression as? SwiftReferenceExpression ?: SwiftInlineError.InvalidArguments.exit()
        private val qualifier = findExplicitQualifier(reference, name)
        private val psiFactory = SwiftPsiElementFactory.getInstance(reference)

        fun createVariableDeclaration(renaming: SwiftInlineFunctionRenaming): SwiftVariableDeclaration? {
            // Only an expression qualifier yields a declaration; a reference qualifier or no
            // qualifier returns null, and the caller then has nothing to insert.
            return when (qualifier) {
                is SwiftInlineFunctionCallQualifier.Expression -> {
                    qualifier.createVariableDeclaration(renaming, context)
                }
                is SwiftInlineFunctionCallQualifier.Reference, SwiftInlineFunctionCallQualifier.Unqualified -> null
            }
        }

        /**
         * The original name is rebuilt under a new qualifier. For an expression qualifier this is
         * a reference built from the renaming, for a reference qualifier a fresh copy of that
         * reference, and for Unqualified no qualifier at all.
         */
        fun createReferenceExpression(renaming: SwiftInlineFunctionRenaming): SwiftReferenceExpression {
            val qualifierRef = when (qualifier) {
                is SwiftInlineFunctionCallQualifier.Expression -> {
                    qualifier.createReference(renaming)
                }
                is SwiftInlineFunctionCallQualifier.Reference -> {
                    qualifier.createReference()
                }
                SwiftInlineFunctionCallQualifier.Unqualified -> null
            }
            // The reference is created without a qualifier, and qualifierRef is then set on it,
            // which is null for Unqualified.
            return psiFactory.createReferenceExpression(reference.name, emptyList(), context).also {
                it.setQualifier(qualifierRef)
            }
        }
    }
}
