/*
 * Postfix templates that prefix an expression with try, await or both. The two flags given to the
 * constructor drive three helpers. name builds the template key, and modifiers builds the prefix
 * text shared by the example and the template string. getExpressions builds a selector that offers
 * only expressions whose call-modifier requirement, when known, matches the flags exactly.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.template.postfix.EXPR_VAR
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.extractCallModifierRequirement
import com.jetbrains.swift.codeinsight.template.postfix.isTopMostExpressionFilter
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind

internal abstract class SwiftCallModifierExpressionPostfixTemplate(provider: SwiftPostfixTemplateProvider,
                                                                   private val async: Boolean,
                                                                   private val throws: Boolean) :
  StringBasedPostfixTemplate(name(async, throws), "${modifiers(async, throws)} expr", getExpressions(async, throws), provider) {

  override fun getTemplateString(element: PsiElement): String = "${modifiers(async, throws)} $EXPR_VAR$END_VAR"

  override fun getElementToRemove(expr: PsiElement) = expr

}

/**
 * Try comes before await, so both flags give "tryawait", async alone gives "await", and two false
 * flags give an empty key.
 */
private fun name(async: Boolean, throws: Boolean): String =
  buildString {
    if (throws) append("try")
    if (async) append("await")
  }

private fun modifiers(async: Boolean, throws: Boolean): String =
  SwiftPresentationUtil.getAsyncThrowsCallText(SwiftAsyncThrowsKind.create(async, throws))

/**
 * The destructuring relies on the first component being the throws flag and the second the async
 * flag. With async true and throws false, an expression needing only await passes, while one
 * needing try and await is rejected.
 */
private fun getExpressions(async: Boolean, throws: Boolean) =
  selectorAllExpressionsWithCurrentOffset { e ->
    e is SwiftExpression && (e.isTopMostExpressionFilter || e.parent !is SwiftExpression)
    // expressions without a known modifier requirement are accepted as well
    && (e.extractCallModifierRequirement()?.let { (isThrows, isAsync) -> isThrows == throws && isAsync == async } ?: true)
  }
