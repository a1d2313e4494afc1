package com.jetbrains.swift.refactoring.inline.function

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftVariableDeclaration

/**
 * Use cases:
 * 1. A single reference (qualifier) to be inlined as is.
 * 2. An expression with references (qualifier) that may need local variable refactoring.
 */
sealed interface SwiftInlineFunctionCallQualifier {
    /**
     * A function call with no qualifier at all.
     */
    object Unqualified : SwiftInlineFunctionCallQualifier

    /**
     * A reference to be inlined.
     */
    class Reference(
        private val reference: SwiftReferenceExpression
    ) : SwiftInlineFunctionCallQualifier {
        fun createReference(): SwiftReferenceExpression {
            // Each call returns a fresh copy, so every inlined site gets its own element and the
            // original qualifier stays where it is.
            return reference.copy() as SwiftReferenceExpression
        }
    }

    /**
     * An expression to be inlined with additional local variables. A copy of the expression is
     * injected into the variable declaration.
     */
    class Expression(
        expression: SwiftExpression,
        fallbackName: String,
    ) : SwiftInlineFunctionCallQualifier {
        private val psiFactory = SwiftPsiElementFactory.getInstance(expression)

        /**
         * The copy is taken at construction, so later edits at the call site do not change the
         * initializer placed in the declaration.
         */
        private val expression = expression.copy() as SwiftExpression

        private val rawName = expression.createReferenceName(fallbackName)
        /**
         * Stays null until the first createReference call. It is then cached so every reference to
         * this qualifier uses the same declared name.
         */
        private var declaredName: String? = null

        fun createReference(renaming: SwiftInlineFunctionRenaming): SwiftReferenceExpression {
            return psiFactory.createReferenceExpression(getDeclaredName(renaming), emptyList(), null)
        }

        fun createVariableDeclaration(
            renaming: SwiftInlineFunctionRenaming,
            context: PsiElement,
        ): SwiftVariableDeclaration {
            // If no reference was ever created, the value is bound to "_". The qualifier
            // expression is still evaluated once, but no name is introduced.
            val name = declaredName ?: "_"
            return psiFactory.createVariableDeclaration(true, renaming.get(name), null, expression, context)
        }

        private fun getDeclaredName(renaming: SwiftInlineFunctionRenaming): String {
            // The name is declared only once with the renaming. Later calls reuse it instead of
            // asking for another new name.
            return declaredName ?: renaming.declareNewName(rawName).also { declaredName = it }
        }
    }
}
