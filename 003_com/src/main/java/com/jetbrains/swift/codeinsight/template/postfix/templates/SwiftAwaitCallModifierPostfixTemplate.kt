/*
 * Postfix template that prefixes an expression with the await modifier only, without try.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

internal class SwiftAwaitCallModifierPostfixTemplate(provider: SwiftPostfixTemplateProvider) :
  SwiftCallModifierExpressionPostfixTemplate(provider, async = true, throws = false)
