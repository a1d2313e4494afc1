/*
 * Provides the PSI helpers that Swift postfix templates share. They build a wrapped or negated
 * expression, and they choose candidate expressions from the caret position by walking up from the
 * token just before it.
 */
@file:JvmName("SwiftPostfixTemplateProviderKt")

package com.jetbrains.swift.codeinsight.template.postfix

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelectorBase
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplatePsiInfo
import com.intellij.lang.parser.GeneratedParserUtilBase
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Conditions
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.swift.codeinsight.intention.negateExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory

val POSTFIX_PSI_INFO = object : PostfixTemplatePsiInfo() {
  // Wraps the context's source text in prefix and suffix, then reparses the result against the
  // context; for context a + b, prefix "(" and suffix ")" yield the expression (a + b).
  override fun createExpression(context: PsiElement,
                                prefix: String,
                                suffix: String): SwiftExpression =
    SwiftPsiElementFactory.getInstance(context.project)
      .createExpression("$prefix${context.text}$suffix", context)

  // Requires a SwiftExpression; any other element fails the cast with a ClassCastException.
  override fun getNegatedExpression(element: PsiElement): SwiftExpression =
    negateExpression(element as SwiftExpression, null).expression

}

fun selectorAllExpressionsWithCurrentOffset(additionalFilter: Condition<in PsiElement>): PostfixTemplateExpressionSelectorBase =
  object : PostfixTemplateExpressionSelectorBase(additionalFilter) {
    override fun getNonFilteredExpressions(context: PsiElement,
                                           document: Document,
                                           offset: Int): List<PsiElement> {

      // Uses the character just before offset, so a caret placed right after an expression lands
      // on that expression's last token.
      val at = PsiUtilCore.getElementAtOffset(context.containingFile, offset - 1)
      // Every ancestor of that token, nearest first, becomes a candidate for the base class to
      // filter with additionalFilter. DUMMY_BLOCK nodes from the generated parser are skipped, so
      // they are never offered as expressions.
      return SyntaxTraverser
        .psiTraverser()
        .forceDisregardTypes(Conditions.equalTo(GeneratedParserUtilBase.DUMMY_BLOCK))
        .api.parents(at)
        .toList()
    }

  }
