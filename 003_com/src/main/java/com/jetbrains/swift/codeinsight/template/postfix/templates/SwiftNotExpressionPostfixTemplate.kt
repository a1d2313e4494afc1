/*
 * Offers a "!expr" postfix template that negates a Swift expression. It reuses the platform
 * NotPostfixTemplate, with the shared POSTFIX_PSI_INFO and a selector of candidate expressions at
 * the caret. Only expressions typed Bool or of unknown type are kept, minus those already directly
 * under a not operator.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.postfix.templates.NotPostfixTemplate
import com.jetbrains.swift.codeinsight.intention.notOperatorText
import com.jetbrains.swift.codeinsight.template.postfix.POSTFIX_PSI_INFO
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.isBoolFilter
import com.jetbrains.swift.codeinsight.template.postfix.isUnknownTypeFilter
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftPrefixExpression

/**
 * The id is passed as null and alias is used as the name. Each instance builds a fresh selector
 * through getBooleanExpressions.
 */
class SwiftNotExpressionPostfixTemplate internal constructor(val provider: SwiftPostfixTemplateProvider,
                                                             val alias: String) : NotPostfixTemplate(null, alias, "!expr", POSTFIX_PSI_INFO, getBooleanExpressions(), provider)

// Boolean (or untyped) expressions that are not already negated
private fun getBooleanExpressions() = selectorAllExpressionsWithCurrentOffset { element ->
  element is SwiftExpression && (isBoolFilter(element) || isUnknownTypeFilter(element))
  && if (element.parent is SwiftPrefixExpression) ((element.parent as? SwiftPrefixExpression)?.operatorSign?.text != notOperatorText(false)) else true
}
