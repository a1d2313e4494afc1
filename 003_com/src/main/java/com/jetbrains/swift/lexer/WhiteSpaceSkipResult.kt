/*
 * Pairs a nullable token type with a flag telling whether whitespace was skipped to reach it.
 */
package com.jetbrains.swift.lexer

import com.intellij.psi.tree.IElementType

internal data class WhiteSpaceSkipResult(val token: IElementType?, val skippedWhiteSpace: Boolean)
