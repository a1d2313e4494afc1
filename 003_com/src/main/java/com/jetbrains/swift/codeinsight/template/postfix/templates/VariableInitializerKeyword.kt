/*
 * The single LET entry takes its text from the parser's LET token type.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.jetbrains.swift.SwiftParserTypes

enum class VariableInitializerKeyword(val keyword: String) {

    LET(SwiftParserTypes.LET.toString()!!)
}
