/*
 * Provides the Swift expression-type hint. `getExpressionsAt` collects the expressions enclosing
 * the element at the caret, dropping metatype references, and `getInformationHint` shows the
 * chosen expression's type as presentable text.
 */
package com.jetbrains.swift.codeinsight

import com.intellij.lang.ExpressionTypeProvider
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

/**
 * @see ExpressionTypeProvider
 */
class SwiftExpressionTypeProvider : ExpressionTypeProvider<SwiftExpression>() {
    override fun getInformationHint(element: SwiftExpression): String {
        // The `!!` throws if the expression has no type. Escaping keeps characters such as the
        // angle brackets in `Array<Int>` from being read as markup.
        return StringUtil.escapeXmlEntities(element.type!!.presentableText)
    }

    override fun getErrorHint(): String {
        return SwiftBundle.message("error.no.expression.found")
    }

    override fun getExpressionsAt(elementAt: PsiElement): List<SwiftExpression> {
        return SwiftPsiUtil.collectContainingExpressions(elementAt).filter { !it.isMetaTypeReference }.toList()
    }
}
