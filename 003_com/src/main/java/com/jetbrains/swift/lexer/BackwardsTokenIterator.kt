package com.jetbrains.swift.lexer

import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes
import org.jetbrains.annotations.Contract

interface BackwardsTokenIterator : kotlin.collections.Iterator<IElementType> {
    @Contract(pure = false)
    fun moveToNextToken(): IElementType
    // "await" arrives as a plain identifier and is reported as the keyword
    override fun next(): IElementType {
        val nextToken = moveToNextToken()
        return if (nextToken == SwiftParserTypes.IDENTIFIER && currentText == "await") AWAIT_KEYWORD else nextToken
    }
    val currentText: String
    /**
     * tokenIndex is the index of the next token to return; it is -1 once all tokens are used.
     */
    data class State(val tokenIndex: Int, val textOffset: Int)
    /**
     * Moving to previousState makes the next call return the token most recently returned again.
     */
    fun previousState(): State
    fun currentState(): State
    fun movedTo(state: State): BackwardsTokenIterator
    fun createLexerFromRemainingTokens(): ListBasedLexer
    fun withTokensFrom(lexer: Lexer): BackwardsTokenIterator
}
