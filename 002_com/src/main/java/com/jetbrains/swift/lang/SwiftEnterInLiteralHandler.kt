/*
 * Makes Enter between a matching pair of square brackets get the between-braces handling.
 */
package com.jetbrains.swift.lang

import com.intellij.codeInsight.editorActions.enter.EnterBetweenBracesHandler

class SwiftEnterInLiteralHandler : EnterBetweenBracesHandler() {
    override fun isBracePair(c1: Char, c2: Char): Boolean = c1 == '[' && c2 == ']'
}
