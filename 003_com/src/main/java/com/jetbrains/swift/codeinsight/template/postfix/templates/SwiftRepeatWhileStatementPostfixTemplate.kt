/*
 * Builds a repeat-while loop whose condition is the selected expression. It hands its name and
 * example to SwiftIfStatementPostfixTemplate and supplies only the loop text.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.Template
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

class SwiftRepeatWhileStatementPostfixTemplate internal constructor(provider: SwiftPostfixTemplateProvider)
  : SwiftIfStatementPostfixTemplate(provider, "repeatwhile", "repeat { } while expr") {

  /**
   * This adds nothing beyond the parent's variable setup.
   */
  override fun setVariables(template: Template, element: PsiElement) {
    super.setVariables(template, element)
  }

  /**
   * trimIndent strips the shared leading indentation, so `repeat` and the closing brace start at
   * column zero, with END_VAR indented inside the body.
   */
  override fun getTemplateString(element: PsiElement) = """
      repeat {
        $END_VAR
      } while $EXPR_VAR
    """.trimIndent()
}
