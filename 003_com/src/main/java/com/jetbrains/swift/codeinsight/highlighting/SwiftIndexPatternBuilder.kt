package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.lexer.Lexer
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.search.IndexPatternBuilder
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftFile

class SwiftIndexPatternBuilder : IndexPatternBuilder {
    companion object {
        private val LEXER_COMMENTS = TokenSet.create(
            SwiftParserTypes.EOL_COMMENT,
            SwiftParserTypes.BLOCK_COMMENT
        )
    }

    override fun getCommentTokenSet(file: PsiFile): TokenSet {
        return LEXER_COMMENTS
    }

    override fun getCommentStartDelta(tokenType: IElementType?): Int {
        return if (LEXER_COMMENTS.contains(tokenType)) 2 else 0
    }

    override fun getCommentEndDelta(tokenType: IElementType?): Int {
        return if (tokenType == SwiftParserTypes.BLOCK_COMMENT) 2 else 0
    }

    override fun getIndexingLexer(file: PsiFile): Lexer? =
        if (file is SwiftFile) SwiftHighlightingLexer() else null

    override fun getCharsAllowedInContinuationPrefix(tokenType: IElementType): String {
        // Continuation lines of a block comment may begin with * or |, and those of line comments
        // with /.
        return if (tokenType == SwiftParserTypes.BLOCK_COMMENT) "*|" else "/"
    }

}
