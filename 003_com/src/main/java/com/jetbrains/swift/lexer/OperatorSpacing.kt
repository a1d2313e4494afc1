/*
 * isInfixOrPostfix is false only when left is true and right is false.
 */
package com.jetbrains.swift.lexer

data class OperatorSpacing(val left: Boolean, val right: Boolean) {
    val isInfixOrPostfix: Boolean
        get() = left == right || !left
}
