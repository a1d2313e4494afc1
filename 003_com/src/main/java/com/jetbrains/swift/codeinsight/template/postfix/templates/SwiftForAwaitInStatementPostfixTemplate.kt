/*
 * Postfix template that turns an expression into a for await loop. It is offered only when the
 * expression might conform to the async sequence type.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.NAME_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

internal class SwiftForAwaitInStatementPostfixTemplate(provider: SwiftPostfixTemplateProvider) :
  SwiftForInStatementPostfixTemplate(provider, "forawaitin",
                                     "for await x in expr { }",
                                     additionalFilter = { it.mightConformTo(SwiftCommonClassNames._swiftAsyncSequenceType) }) {
  // trimIndent strips the shared six-space indent and the blank edge lines. This leaves "for await
  // NAME in EXPR {", then the end variable indented by two spaces, then "}".
  override fun getTemplateString(element: PsiElement): String = """
      for await $NAME_VAR in $EXPR_VAR {
        $END_VAR
      }
    """.trimIndent()
}
