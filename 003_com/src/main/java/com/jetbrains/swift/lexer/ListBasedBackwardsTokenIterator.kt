package com.jetbrains.swift.lexer

import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType
import org.jetbrains.annotations.Contract

/**
 * Walks tokenList from index i down to 0. textOffset is the end offset of token i in buffer and
 * drops by each token's size as that token is consumed.
 */
class ListBasedBackwardsTokenIterator(
    private var tokenList: List<_SwiftLexer.TokenBufferItem>,
    private var buffer: CharSequence,
    private var i: Int,
    private var textOffset: Int
) : BackwardsTokenIterator {
    override fun hasNext() = i >= 0
    @Contract(pure = false)
    override fun moveToNextToken(): IElementType {
        val nextToken = tokenList[i--]
        textOffset -= nextToken.size
        return nextToken.token
    }
    override val currentText: String
        get() = buffer.subSequence(textOffset, textOffset + tokenList[i + 1].size).toString()
    override fun previousState() = BackwardsTokenIterator.State(i + 1, textOffset + tokenList[i + 1].size)
    override fun currentState() = BackwardsTokenIterator.State(i, textOffset)
    override fun movedTo(state: BackwardsTokenIterator.State): BackwardsTokenIterator = ListBasedBackwardsTokenIterator(tokenList, buffer, state.i, state.textOffset)

    override fun createLexerFromRemainingTokens(): ListBasedLexer {
        return ListBasedLexer(tokenList.subList(0, i + 1), buffer.subSequence(0, textOffset))
    }

    override fun withTokensFrom(lexer: Lexer): ListBasedBackwardsTokenIterator {
        // Drains the lexer until getTokenAndSize gives null, then appends those tokens; i and
        // textOffset grow by their count and total size.
        val itemsToAdd = generateSequence {
            lexer.getTokenAndSize().also { if (it != null) lexer.advance() }
        }.toList()

        return ListBasedBackwardsTokenIterator(
            tokenList + itemsToAdd,
            buffer,
            i + itemsToAdd.size,
            textOffset + itemsToAdd.sumOf { it.size }
        )
    }
}
