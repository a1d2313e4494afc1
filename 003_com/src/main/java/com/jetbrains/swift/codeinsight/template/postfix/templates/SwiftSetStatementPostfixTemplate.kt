/*
 * Defines the "set" assignment postfix template, passing null as the base class's third argument.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

class SwiftSetStatementPostfixTemplate(myProvider: SwiftPostfixTemplateProvider) :
        SwiftAssignmentStatementPostfixTemplate(myProvider, "set", null)
