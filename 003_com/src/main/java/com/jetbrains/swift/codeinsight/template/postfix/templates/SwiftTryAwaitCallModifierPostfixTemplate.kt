/*
 * Call-modifier postfix template whose base is built with both boolean flags set to true.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

internal class SwiftTryAwaitCallModifierPostfixTemplate(provider: SwiftPostfixTemplateProvider)
    : SwiftCallModifierExpressionPostfixTemplate(provider, true, true)
