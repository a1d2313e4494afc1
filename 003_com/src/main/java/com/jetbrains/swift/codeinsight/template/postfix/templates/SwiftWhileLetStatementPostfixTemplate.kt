/*
 * Wraps an expression in a while loop that binds it with the keyword from init, reusing the if-let
 * template. The caret ends up inside the loop body.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR

open class SwiftWhileLetStatementPostfixTemplate(
        provider: SwiftPostfixTemplateProvider,
        init: VariableInitializerKeyword = VariableInitializerKeyword.LET
) : SwiftIfLetStatementPostfixTemplate(
        provider, init, "while${init.keyword}", "while ${init.keyword} x = expr { }"
) {

    override fun getTemplateString(element: PsiElement): String {
        // If the inherited useVariableShorthand check holds for this element, the name and = are
        // dropped, so the binding uses the expression alone; otherwise the NAME slot is bound to
        // it.
        val nameSegment = if (useVariableShorthand(element)) "" else "$NAME_VAR = "

        return """
      while ${init.keyword} $nameSegment$EXPR_VAR {
        $END_VAR
      }
    """.trimIndent()
    }
}
