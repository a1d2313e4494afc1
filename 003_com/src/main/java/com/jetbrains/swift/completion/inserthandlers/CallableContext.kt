/*
 * Describes where a completed callable sits in the Swift tree: inside a call, an enum case
 * pattern, an attribute, or as a bare reference. Each variant supplies the invoked expression. The
 * interface derives the existing argument list range and the SwiftPlace from whatever element that
 * variant holds, so insert handlers can treat all four kinds alike.
 */
package com.jetbrains.swift.completion.inserthandlers

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftPlace

sealed interface CallableContext {
    val invokedExpression: SwiftExpression?

    val argumentListRange: TextRange?
        get() = when (this) {
            is Call -> call.argumentList?.textRange
            is EnumCasePattern -> enumCasePattern.argumentPattern?.textRange
            is Reference -> null
            is Attribute -> null
        }

    /**
     * For a Reference this is taken from the invoked expression itself, since that variant holds
     * no enclosing element.
     */
    val place: SwiftPlace
        get() = SwiftPlace.of(getContext())

    private fun getContext(): PsiElement {
        return when (this) {
            is Call -> call
            is EnumCasePattern -> enumCasePattern
            is Reference -> invokedExpression
            is Attribute -> attribute
        }
    }

    class Call(
        val call: SwiftCall<*>,
        override val invokedExpression: SwiftExpression?,
    ) : CallableContext

    class EnumCasePattern(
        val enumCasePattern: SwiftEnumCasePattern,
        override val invokedExpression: SwiftExpression?,
    ) : CallableContext

    class Reference(
        override val invokedExpression: SwiftExpression,
    ) : CallableContext

    class Attribute(
        val attribute: SwiftAttribute
    ) : CallableContext {
        override val invokedExpression: SwiftExpression?
            get() = null
    }
}
