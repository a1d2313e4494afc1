/*
 * Acts as the lookup expression for an in-place rename template that starts from the first
 * suggested name. When it computes its result, it reuses the value already entered for the primary
 * template variable if that value equals the current name and is not empty. Otherwise it returns
 * the name as plain text.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TextResult
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.refactoring.rename.inplace.MyLookupExpression
import java.util.LinkedHashSet

class SwiftOptionalBindingLookupExpression(names: LinkedHashSet<String>?,
                                           elementToRename: PsiNamedElement?,
                                           nameSuggestionContext: PsiElement?,
                                           shouldSelectAll: Boolean,
                                           advertisement: String?) :
    MyLookupExpression(names?.first(), names, elementToRename,
                       nameSuggestionContext,
                       shouldSelectAll,
                       advertisement) {

    companion object {
        /**
         * Template variable names; only PRIMARY_VARIABLE_NAME is read here, in calculateResult.
         */
        const val PRIMARY_VARIABLE_NAME = "PrimaryVariable"
        const val OTHER_VARIABLE_NAME = "OtherVariable"
    }

    override fun calculateResult(context: ExpressionContext): Result {
        val insertedValue = context.getVariableValue(PRIMARY_VARIABLE_NAME)
        // For example, if the primary variable holds "value" and myName is "value", that existing
        // result is returned; an empty or different value falls back to TextResult(myName).
        if (insertedValue != null && insertedValue.text == myName && insertedValue.text.isNotEmpty()) {
            return insertedValue
        }
        return TextResult(myName)
    }
}
