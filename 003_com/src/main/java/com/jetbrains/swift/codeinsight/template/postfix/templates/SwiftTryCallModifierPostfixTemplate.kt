/*
 * Call-modifier postfix template whose first flag is false and second flag is true.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

internal class SwiftTryCallModifierPostfixTemplate(provider: SwiftPostfixTemplateProvider)
    : SwiftCallModifierExpressionPostfixTemplate(provider, false, true)
