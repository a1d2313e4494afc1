/*
 * Assignment postfix template named "var" that passes "var" as the third argument, where "set"
 * passes null.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.jetbrains.swift.codeinsight.template.postfix.SwiftPostfixTemplateProvider

class SwiftVarStatementPostfixTemplate(myProvider: SwiftPostfixTemplateProvider) :
        SwiftAssignmentStatementPostfixTemplate(myProvider, "var", "var")
