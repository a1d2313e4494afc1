package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector
import com.jetbrains.swift.codeinsight.template.postfix.isNoVoidFilter
import com.jetbrains.swift.codeinsight.template.postfix.isTopMostExpressionOfTypeFilter
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset

/**
 * Offers only top-most expressions that pass isNoVoidFilter. Being file-private, it does not clash
 * with other getExpressions functions in this package.
 */
private fun getExpressions(): PostfixTemplateExpressionSelector =
        selectorAllExpressionsWithCurrentOffset { e -> isTopMostExpressionOfTypeFilter(e, ::isNoVoidFilter) }
