/*
 * Converts a single-line Swift string literal at the caret into a triple-quoted multiline literal.
 * getExpressions offers only String-typed literals that do not already start with a triple quote.
 * getTemplateString re-escapes the content for multiline form, and setVariables adds empty prefix
 * and suffix stops around that content.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.template.postfix.END_VAR
import com.jetbrains.swift.codeinsight.template.postfix.PREFIX_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SUFFIX_VAR
import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftStringEscapeUtils
import com.jetbrains.swift.psi.SwiftStringLiteralUnescapeUtil
import com.jetbrains.swift.psi.impl.types.resolvesTo
import com.jetbrains.swift.psi.types.SwiftContext

class SwiftMultilineStringExpressionPostfixTemplate(provider: SwiftPostfixTemplateProvider,
                                                    name: String = "multilineString") :
        StringBasedPostfixTemplate(name, "\"\"\"\\(expr)\"\"\"", getExpressions(), provider) {
    override fun setVariables(template: Template, element: PsiElement) {
        super.setVariables(template, element)

        // Both start empty and always stop, so the user can type text before and after the
        // converted content. They are added after super's variables.
        template.addVariable("PREFIX", ConstantNode(""), true)
        template.addVariable("SUFFIX", ConstantNode(""), true)
    }

    override fun getTemplateString(element: PsiElement): String {
        // Raw text following the opening delimiter, kept as-is if unescaping fails. The chain
        // assumes this child layout and throws a NullPointerException when a link is missing.
        val singleLineEscapedText = element.firstChild!!.firstChild!!.nextSibling!!.text
        var multilineEscapedText = singleLineEscapedText

        val node = element.firstChild.node
        val result = SwiftStringLiteralUnescapeUtil.unescapeStringLiteral(node)
        // On success, one quote is stripped from each end, so an unescaped text of "hi" becomes
        // hi. The result is then escaped again with the multiline flag set.
        if (result.successful) {
            val text = result.text
            multilineEscapedText = SwiftStringEscapeUtils.escapeSwiftString(text.removePrefix("\"").removeSuffix("\""), 0, true)
        }

        // Swift requires multiline content to start on the line after the opening delimiter and
        // the closing delimiter to sit on its own line, hence the two newlines.
        return """"""
                .plus("\"\"\"\n")
                .plus(PREFIX_VAR)
                .plus(multilineEscapedText)
                .plus(SUFFIX_VAR)
                .plus("\n" + "\"\"\"")
                .plus(END_VAR)
    }

    override fun getElementToRemove(expr: PsiElement): PsiElement = expr
}

// String literals that are not already written as multiline ("""-delimited) strings
private fun getExpressions() = selectorAllExpressionsWithCurrentOffset { element ->
  element is SwiftExpression && element is SwiftLiteralExpression
  && element.type.resolvesTo(SwiftCommonClassNames.swiftString, SwiftContext.of(element))
  && element.firstChild?.firstChild?.text != "\"\"\""
}
