/*
 * Decides whether a `/` that could open a bare regex literal should be lexed as an operator
 * instead, by looking backwards over the tokens already produced. The lexer subclass records each
 * emitted token type and length. When the base lexer asks, it builds a backward iterator over
 * those tokens, plus freshly lexed prefix-operator text, and passes it to
 * precedingTokensIndicateAnOperator. That function classifies the nearest non-whitespace token:
 * expression-opening punctuation means regex, while keywords, closing parentheses and operator
 * runs depend on the spacing around the slash. Operator runs made only of `>` and `?` may be
 * re-parsed through SnippetParser to see whether they close a type reference in an operator
 * expression.
 */
package com.jetbrains.swift.lexer

import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilderFactory
import com.intellij.lexer.Lexer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.TokenType.WHITE_SPACE
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.lexer.ArgumentClosingAngleBracketSearchState.*
import com.jetbrains.swift.parser.SwiftParserUtil
import com.jetbrains.swift.psi.impl.prevSiblingsIncludingSelf
import kotlin.ranges.IntRange

/**
 * Keeps a history of emitted tokens so the base lexer's regex-or-operator question can be answered
 * from context; a result of true means operator, false means regex.
 */
abstract class SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer(
    private val snippetParser: SnippetParser
) : _SwiftLexer() {
 
    /**
     * Tokens are appended only after super.advance() returns, so any callback made during that
     * call sees just the earlier tokens; a null result (end of input) records nothing.
     */
    override fun advance(): IElementType? {
        val nextToken = super.advance()
        nextToken?.let {
            previousTokens.add(TokenBufferItem(it, yylength()))
        }
        return nextToken
    }

    /**
     * With an empty prefixOperatorRange, only recorded tokens are scanned; otherwise that text is
     * lexed with a new SwiftLexer and its tokens are added to the iterator via withTokensFrom, so
     * they take part in the backward scan.
     */
    override fun atThisPointARegexWouldBeAnOperator(
        isFollowedByWhiteSpace: Boolean,
        prefixOperatorRange: IntRange
    ): Boolean {
        return precedingTokensIndicateAnOperator(
            if (prefixOperatorRange.isEmpty()) {
                createListBasedBackwardsTokenIterator()
            } else {
                createListBasedBackwardsTokenIterator().withTokensFrom(lexerLexing(buffer.substring(prefixOperatorRange)))
            },
            isFollowedByWhiteSpace,
            snippetParser
        )
    }

    /**
     * The iterator starts at the last recorded token and also gets the buffer and the current
     * tokenStart.
     */
    private fun createListBasedBackwardsTokenIterator(): ListBasedBackwardsTokenIterator =
        ListBasedBackwardsTokenIterator(previousTokens, buffer, previousTokens.lastIndex, tokenStart)

    /**
     * Clearing first keeps tokens from an earlier buffer out of later backward scans.
     */
    override fun onReset() {
        previousTokens.clear()
        super.onReset()
    }

    /**
     * Given a lexer over code that ends with `?` or `>`, answers whether that code ends in a type
     * reference.
     */
    interface SnippetParser {
        fun snippetEndsWithTypeReference(snippetLexerThatEndsWithQuestionMarkOrClosingAngleBracket: Lexer): Boolean
    }

    class DefaultSnippetParser : SnippetParser {

        /**
         * Without a running Application, or without a registered Swift parser definition, there is
         * no tree; a warning is logged and false is returned, so the slash is then not treated as
         * an operator on this path.
         */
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
                        false
                    }

                    else -> deepLastChildIsATypeReferenceFromAsOrIsOperator(rootNode)
                }
            }

        /**
         * Walks from the deepest last non-whitespace leaf up to the nearest
         * COMPLEX_OPERATOR_EXPRESSION and checks whether that expression's last non-whitespace
         * child is a reference or optional type element; a null at any step is not in the set,
         * giving false.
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

        /**
         * The whole snippet is parsed as a Swift file with the given lexer as token source, and
         * the finished tree's root is returned.
         */
        private fun parseWith(definition: ParserDefinition, lexer: Lexer): ASTNode =
            PsiBuilderFactory.getInstance().createBuilder(definition, lexer, lexer.bufferSequence).let { builder ->
                SwiftParserUtil.parse(builder, SwiftTokenTypes.SWIFT_FILE)
                builder.treeBuilt
            }
    }

    /**
     * One entry per token returned by advance, in text order, holding type and length.
     */
    private val previousTokens: MutableList<TokenBufferItem> = mutableListOf()
}

/**
 * Marker element type created with register set to false; it is only compared by identity in the
 * keyword branch below.
 */
internal val AWAIT_KEYWORD = object : IElementType("await_dummy", null, false) {}

/**
 * Comments and the shebang line count as whitespace for all skipping and for the spacing flags.
 */
private val whiteSpaceTokens = TokenSet.create(
  WHITE_SPACE,
  EOL_COMMENT,
  BLOCK_COMMENT,
  SHEBANG_COMMENT
)
private val operatorTokens = TokenSet.create(
  OPERATOR_HEAD,
  OPERATOR_CHAR,
  QUESTION_MARK,
  MORE,
  EQUAL,
  MINUS,
  EXCL,
  LESS,
  AND,
  // '.'
  DOT
)

internal val typeReferenceTokensThatEndWithAngleBracketOrQuestionMark = TokenSet.create(
  REFERENCE_TYPE_ELEMENT,
  OPTIONAL_TYPE_ELEMENT
)

private val tokensThatAreUsedInFrontOfExpressions = TokenSet.create(
  // statement; expression
  SEMICOLON,

  // name: expression
  COLON,

  // [expression1, expression2],
  // (expression1, expression2),
  // a, b = c
  COMMA,

  // { statement }, switch x { ... }
  L_CURLY,

  // [expression1, expression2]
  L_BRACKET,

  // (expression)
  L_PAREN,

  // #else expression #endif
  COND_ELSE,
  COND_END_IF,
)
private val conditionalIfDirectiveStartTokens = TokenSet.create(
  COND_IF,
  COND_ELSE_IF,
)
private val tokensThatAreUsedInFrontOfOperator = TokenSet.create(
  // prefix operator /
  OPERATOR,

  // func + () {}
  FUNC,
)

private val expressionPrecedingKeywordDisregardingWhitespaceTokens = TokenSet.create(
  // if expression
  // if case let ... = ...
  // if let x = expression
  // if condition [, condition, ... ] {
  // if try x {}
  // if var x = 3 {
  // if #available(iOS 15.0, *)
  IF,

  // for x in y where expression
  WHERE,

  // switch expression
  SWITCH,

  // case expression
  CASE,

  // guard expression
  // guard case let = expression
  GUARD,

  // try expression
  // try? expression
  // try! expression
  TRY,
  THROW,

  // catch expression
  CATCH,

  // for x in expression
  IN,

  // let x = expression
  // let (x) = expression
  LET,
  // var x = expression
  VAR,

  // return expression
  RETURN,

  // while expression {}
  WHILE,

  // break expression
  // continue expression
  BREAK,
  CONTINUE,
)
/**
 * Union of the keyword set above with CATCH, BREAK and CONTINUE, built through the private
 * TokenSet plus operator.
 */
private val expressionPrecedingKeywordTokens = expressionPrecedingKeywordDisregardingWhitespaceTokens +
                                               TokenSet.create(
                                                 CATCH,
                                                 BREAK,
                                                 CONTINUE,
                                               )

/**
 * Reads the first non-whitespace token backwards and records whether whitespace was skipped, which
 * becomes the left side of the spacing.
 */
internal fun precedingTokensIndicateAnOperator(
  iterator: BackwardsTokenIterator, isFollowedByWhiteSpace: Boolean,
  snippetParser: SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.SnippetParser,
): Boolean {
  val (token, isPrecededByWhiteSpace) = iterator.getFirstTokenBySkippingWhiteSpace()
  return precedingTokensIndicateAnOperator(token,
                                           OperatorSpacing(isPrecededByWhiteSpace, isFollowedByWhiteSpace),
                                           iterator,
                                           snippetParser)
}

private fun precedingTokensIndicateAnOperator(
  token: IElementType?, operatorSpacing: OperatorSpacing, iterator: BackwardsTokenIterator,
  snippetParser: SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.SnippetParser,
): Boolean {
  return when {
    // Null means the scan reached the start of the text, so the slash opens a regex.
    token == null -> false
    // e.g. ',' or '(' are followed by an expression, never by an infix or postfix operator
    tokensThatAreUsedInFrontOfExpressions.contains(token) -> false
    // func +() {} is an exception
    tokensThatAreUsedInFrontOfOperator.contains(token) -> true
    // A keyword counts as an operand only when spacing allows an infix or postfix slash and a DOT
    // precedes it that is not itself part of an operator run.
    token == AWAIT_KEYWORD || token in expressionPrecedingKeywordTokens -> {
      // so far only applies to 'await' and '.', e.g. "await.foo", "break .foo"
      operatorSpacing.isInfixOrPostfix &&
      iterator.getFirstTokenBySkippingWhiteSpace().token == DOT &&
      iterator.nextOrNull() !in operatorTokens
    }
    // The iterator is stepped back so the operator token just read is read again by the run scan.
    operatorTokens.contains(token) -> {
      isPostfixOperatorOrEndOfGenericArguments(iterator.repeatingLastStep(), operatorSpacing, snippetParser)
    }
    // Example: in `#if (A) /x/` the `)` closes the #if condition, so the result is false and a
    // regex follows.
    token == R_PAREN -> {
      operatorSpacing.isInfixOrPostfix &&
      isNotEndOfConditionalIfDirective(iterator)
    }
    else -> operatorSpacing.isInfixOrPostfix
  }
}

/**
 * Returns a new SwiftLexer already started on the whole text.
 */
internal fun lexerLexing(text: CharSequence): SwiftLexer {
  return SwiftLexer().also { it.start(text) }
}

/** Assumes that the last read token is `)` */
private fun isNotEndOfConditionalIfDirective(iterator: Iterator<IElementType>): Boolean {
  // Depth counts unmatched `)` seen while walking backwards; at zero the matching `(` was found,
  // and the token before it decides. Example: `#if (A)` gives `)` 1, `(` 0, then COND_IF, so
  // false. Running out of tokens gives true.
  var parenthesesDepth = 1
  for (token in iterator) {
    when (token) {
      R_PAREN -> parenthesesDepth++
      L_PAREN -> {
        parenthesesDepth--
        if (parenthesesDepth == 0) {
          return iterator.getFirstTokenBySkippingWhiteSpace().token !in conditionalIfDirectiveStartTokens
        }
      }
    }
  }
  return true
}

/**
 * Advances through whitespace and comment tokens; if the iterator is exhausted, the token is null
 * but the skipped flag is still reported.
 */
private fun Iterator<IElementType>.getFirstTokenBySkippingWhiteSpace(): WhiteSpaceSkipResult {
  var skippedWhiteSpace = false
  while (hasNext()) {
    val token = next()
    if (token in whiteSpaceTokens) {
      skippedWhiteSpace = true
    }
    else {
      return WhiteSpaceSkipResult(token, skippedWhiteSpace)
    }
  }
  return WhiteSpaceSkipResult(null, skippedWhiteSpace)
}

/**
 * Walks back over a run of operator tokens and returns the first non-operator token. The positions
 * of `>` tokens are returned only when the run held nothing but `?` and at least one `>`, e.g.
 * `>?`; any other operator moves to a state that is never left.
 */
private fun BackwardsTokenIterator.getFirstTokenBySkippingOperatorTokens(
  initialState: ArgumentClosingAngleBracketSearchState = FoundOnlyZeroOrMoreQuestionMarks,
): OperatorSkipResult {
  var searchState = initialState
  val closingAngleBracketPositions = ArrayList<BackwardsTokenIterator.State>()
  for (token in this) {
    when (token) {
      !in operatorTokens -> return OperatorSkipResult(
        token,
        if (searchState == FoundOnlyOneOrMoreClosingAngleBracketsAndZeroOrMoreQuestionMarks) {
          closingAngleBracketPositions
        }
        else {
          emptyList()
        }
      )
      // A `?` never changes the state, so optional markers can follow a closing angle bracket.
      QUESTION_MARK -> Unit
      MORE -> {
        // The position saved via previousState() is later used to rebuild a snippet ending at this
        // `>`.
        closingAngleBracketPositions += previousState()
        if (searchState == FoundOnlyZeroOrMoreQuestionMarks) {
          searchState = FoundOnlyOneOrMoreClosingAngleBracketsAndZeroOrMoreQuestionMarks
        }
      }
      else -> searchState = FoundCharThatIsNeitherQuestionMarkNorClosingAngleBracket
    }
  }
  // A run reaching the start of the text gives a null token and no candidates.
  return OperatorSkipResult(null, emptyList())
}

/**
 * Called with the iterator about to re-read the operator before the slash; decides from the run's
 * surroundings.
 */
private fun isPostfixOperatorOrEndOfGenericArguments(
  iterator: BackwardsTokenIterator, regexSpacing: OperatorSpacing,
  snippetParser: SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.SnippetParser,
): Boolean {
  // Rebuilds a lexer over the tokens remaining from the given position and asks the snippet parser
  // whether they end in a type reference.
  fun BackwardsTokenIterator.State.isAtTheEndOfGenericArgument() =
    snippetParser.snippetEndsWithTypeReference(iterator.movedTo(this).createLexerFromRemainingTokens())

  // Saved so the last branch can test the snippet ending at the whole operator run.
  val stateBeforeReadingOperators = iterator.currentState()
  val (tokenBefore, potentialEndsOfGenericArguments) = iterator.getFirstTokenBySkippingOperatorTokens()
  return when {
    // Only operators back to the start of the text: regex.
    tokenBefore == null -> false
    tokenBefore !in whiteSpaceTokens -> {
      // e.g.: a/a/
      //         ^
      regexSpacing.isInfixOrPostfix
    }
    // Run attached to the slash but spaced from what precedes it: operator if any `>` closes a
    // type reference; otherwise the token before the whitespace is judged again as if the slash
    // were preceded by whitespace.
    !regexSpacing.left -> {
      // e.g.: a /a/
      //         ^
      potentialEndsOfGenericArguments.any { it.isAtTheEndOfGenericArgument() } ||
      precedingTokensIndicateAnOperator(iterator.nextOrNull(),
                                        OperatorSpacing(true, regexSpacing.right),
                                        iterator,
                                        snippetParser)
    }
    else -> {
      // e.g.: a / b / c
      regexSpacing.isInfixOrPostfix &&
      potentialEndsOfGenericArguments.isNotEmpty() &&
      stateBeforeReadingOperators.isAtTheEndOfGenericArgument()
    }
  }
}

/**
 * Lets TokenSet values be combined with `+`, giving their union.
 */
private operator fun TokenSet.plus(other: TokenSet) = TokenSet.orSet(this, other)

internal val ASTNode.lastNonWhiteSpaceChild: ASTNode?
  get() = reversedChildSequence().firstOrNull { it.elementType !in whiteSpaceTokens }

/**
 * Descends through the last children, skipping whitespace subtrees; a node without children counts
 * as a leaf and is returned itself.
 */
internal val ASTNode.deepLastNonWhiteSpaceChild: ASTNode?
  get() {
    if (elementType in whiteSpaceTokens) return null
    if (isLeaf()) return this
    return reversedChildSequence().mapNotNull { it.deepLastNonWhiteSpaceChild }.firstOrNull()
  }

private fun ASTNode.isLeaf() = firstChildNode == null

/**
 * Children from last to first; empty when the node has no children.
 */
private fun ASTNode.reversedChildSequence(): Sequence<ASTNode> =
  lastChildNode?.prevSiblingsIncludingSelf() ?: emptySequence()

/**
 * The node itself first, then each tree parent up to the root.
 */
internal fun ASTNode.parentSequence(): Sequence<ASTNode> =
  generateSequence(this, ASTNode::getTreeParent)

/**
 * Moving to previousState() makes the next read return the token that was just read.
 */
internal fun BackwardsTokenIterator.repeatingLastStep() = this.movedTo(this.previousState())

/**
 * Returns null when the lexer has no current token; the size is the token's length in characters.
 */
internal fun Lexer.getTokenAndSize(): _SwiftLexer.TokenBufferItem? {
  val tokenType = tokenType ?: return null
  return _SwiftLexer.TokenBufferItem(tokenType, tokenEnd - tokenStart)
}

/**
 * The logger is looked up on each access.
 */
internal val logger: Logger
  get() = Logger.getInstance(SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer::class.java)

/**
 * Gives null instead of throwing when the iterator is exhausted.
 */
private fun <T> Iterator<T>.nextOrNull() =
  if (hasNext()) next() else null
