package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.SwiftBundle

/**
 * Possible forms of the body of a generated `==`, after the identity, type and super checks:
 * ```SWIFT
 *   if lhs.price != rhs.price { return false }      // IF_STATEMENT
 *   if lhs.released != rhs.released { return false }
 *   return true
 *
 *   return lhs.price == rhs.price && lhs.released == rhs.released      // SINGLE_EXPRESSION
 * ```
 * The checks of the properties are joined with [separator] and framed by [prefix] and [suffix].
 */
enum class SwiftGenerateEqualsTemplate(val separator: String, val prefix: String, val suffix: String, private val description: String) {
    IF_STATEMENT("\n", "", "\nreturn true", SwiftBundle.message("generate.equals.if.statement.template")) {
        override fun equalityCheckString(left: String, right: String): String = "if $left != $right { return false }"
    },
    SINGLE_EXPRESSION(" &&\n", "return ", "", SwiftBundle.message("generate.equals.single.expression.template")) {
        override fun equalityCheckString(left: String, right: String): String = "$left == $right"
    };

    /** The check of one property of the two values compared. */
    abstract fun equalityCheckString(left: String, right: String): String

    override fun toString(): String = description
}
