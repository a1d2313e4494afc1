package com.jetbrains.swift.lexer

import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilderFactory
import com.intellij.lexer.Lexer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.parser.SwiftParserUtil
import kotlin.ranges.IntRange

abstract class SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer(
    private val snippetParser: SnippetParser
) : _SwiftLexer() {
 
    override fun advance(): IElementType? {
        val nextToken = super.advance()
        nextToken?.let {
            // Record every returned token with its length, read right after the advance, so the
            // backward iterator can walk the preceding text token by token.
            previousTokens.add(TokenBufferItem(it, yylength()))
        }
        return nextToken
    }

    override fun atThisPointARegexWouldBeAnOperator(
        isFollowedByWhiteSpace: Boolean,
        prefixOperatorRange: IntRange
    ): Boolean {
        return precedingTokensIndicateAnOperator(
            if (prefixOperatorRange.isEmpty()) {
                createListBasedBackwardsTokenIterator()
            } else {
                // A non-empty prefix operator range is lexed on its own, and its tokens are
                // combined with the recorded ones so the check also sees the operator characters
                // that come before the slash.
                createListBasedBackwardsTokenIterator().withTokensFrom(buffer.substring(prefixOperatorRange).lexerLexing())
            },
            isFollowedByWhiteSpace,
            snippetParser
        )
    }

    private fun createListBasedBackwardsTokenIterator(): ListBasedBackwardsTokenIterator =
        ListBasedBackwardsTokenIterator(previousTokens, buffer, previousTokens.lastIndex, tokenStart)

    override fun onReset() {
        // Clear the recorded tokens before the base reset so that tokens from the previous buffer
        // never influence a regex-or-operator decision.
        previousTokens.clear()
        super.onReset()
    }

    interface SnippetParser {
        fun snippetEndsWithTypeReference(snippetLexerThatEndsWithQuestionMarkOrClosingAngleBracket: Lexer): Boolean
    }

    class DefaultSnippetParser : SnippetParser {

        override fun snippetEndsWithTypeReference(snippetLexerThatEndsWithQuestionMarkOrClosingAngleBracket: Lexer): Boolean =
            if (ApplicationManager.getApplication() != null) {
                parseCodeOrNullIfNotPossible(snippetLexerThatEndsWithQuestionMarkOrClosingAngleBracket)
            } else {
                null
            }.let { rootNode ->
                when (rootNode) {
                    null -> {
                        logger.warn(
                            "The Swift lexer encountered a suspicious bare slash regex that might have been an " +
                                "operator, but could not access the parser. Lexing might not be accurate"
                        )
                        // With no parse tree, report that there is no type reference and log that
                        // the result may be inaccurate.
                        false
                    }

                    else -> deepLastChildIsATypeReferenceFromAsOrIsOperator(rootNode)
                }
            }

        /**
         * Walk up from the deepest last non-whitespace node to the nearest complex operator
         * expression, then test the type of its last non-whitespace child.
         */
        private fun deepLastChildIsATypeReferenceFromAsOrIsOperator(rootNode: ASTNode): Boolean =
            (rootNode.deepLastNonWhiteSpaceChild?.parentSequence()
                ?.firstOrNull { it.elementType == SwiftParserTypes.COMPLEX_OPERATOR_EXPRESSION }
                ?.lastNonWhiteSpaceChild?.elementType)
                .let { lastExpression ->
                    lastExpression in typeReferenceTokensThatEndWithAngleBracketOrQuestionMark
                }

        private fun parseCodeOrNullIfNotPossible(lexer: Lexer): ASTNode? =
            (LanguageParserDefinitions.INSTANCE.forLanguage(SwiftLanguage.INSTANCE))?.let { definition ->
                parseWith(definition, lexer)
            }

        private fun parseWith(definition: ParserDefinition, lexer: Lexer): ASTNode =
            PsiBuilderFactory.getInstance().createBuilder(definition, lexer, lexer.bufferSequence).let { builder ->
                SwiftParserUtil.parse(builder, SwiftTokenTypes.SWIFT_FILE)
                builder.treeBuilt
            }
    }

    private val previousTokens: MutableList<TokenBufferItem> = mutableListOf()
}
