package com.jetbrains.swift.lexer

import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType
import org.jetbrains.annotations.Contract

/**
 * Walks tokenList from index tokenIndex down to 0. textOffset is the end offset of token tokenIndex
 * in buffer and drops by each token's size as that token is consumed.
 */
class ListBasedBackwardsTokenIterator(
    private var tokenList: List<_SwiftLexer.TokenBufferItem>,
    private var buffer: CharSequence,
    private var tokenIndex: Int,
    private var textOffset: Int
) : BackwardsTokenIterator {
    override fun hasNext() = tokenIndex >= 0
    @Contract(pure = false)
    override fun moveToNextToken(): IElementType {
        val nextToken = tokenList[tokenIndex--]
        textOffset -= nextToken.size
        return nextToken.token
    }
    override val currentText: String
        get() = buffer.subSequence(textOffset, textOffset + tokenList[tokenIndex + 1].size).toString()
    override fun previousState() = BackwardsTokenIterator.State(tokenIndex + 1, textOffset + tokenList[tokenIndex + 1].size)
    override fun currentState() = BackwardsTokenIterator.State(tokenIndex, textOffset)
    override fun movedTo(state: BackwardsTokenIterator.State): BackwardsTokenIterator = ListBasedBackwardsTokenIterator(tokenList, buffer, state.tokenIndex, state.textOffset)

    override fun createLexerFromRemainingTokens(): ListBasedLexer {
        return ListBasedLexer(tokenList.subList(0, tokenIndex + 1), buffer.subSequence(0, textOffset))
    }

    override fun withTokensFrom(lexer: Lexer): ListBasedBackwardsTokenIterator {
        // Drains the lexer until getTokenAndSize gives null, then appends those tokens; tokenIndex
        // and textOffset grow by their count and total size.
        val itemsToAdd = generateSequence {
            lexer.getTokenAndSize().also { if (it != null) lexer.advance() }
        }.toList()

        return ListBasedBackwardsTokenIterator(
            tokenList + itemsToAdd,
            buffer,
            tokenIndex + itemsToAdd.size,
            textOffset + itemsToAdd.sumOf { it.size }
        )
    }
}
