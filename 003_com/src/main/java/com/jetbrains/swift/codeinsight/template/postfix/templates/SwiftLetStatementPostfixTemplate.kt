/*
 * Provides the let postfix template by passing "let" for both assignment-template arguments.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

class SwiftLetStatementPostfixTemplate(myProvider: SwiftPostfixTemplateProvider) : SwiftAssignmentStatementPostfixTemplate(myProvider, "let", "let")
