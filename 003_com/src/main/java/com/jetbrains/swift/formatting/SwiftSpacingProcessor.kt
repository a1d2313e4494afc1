/*
 * Computes the whitespace the IntelliJ formatter places between two adjacent Swift blocks.
 * getSpacing delegates to getBlockSpacing, which first settles method-chain dots and then takes
 * the first non-null answer from four sources in turn: the comment and objc exceptions, the
 * declarative SpacingBuilder rules built in init, the blank-lines processor, and the hand-written
 * cases in getNodeSpacing. Most cases turn a code style flag into a Spacing through small
 * factories such as spaceIf, forceSpaceIf, lineBreakOrForceSpace and the line-break variants. A
 * keep-in-one-line helper decides whether braces, closures and chains may stay on one line.
 * Results inside a single-line string interpolation are stripped of line feeds.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Block
import com.intellij.formatting.Spacing
import com.intellij.formatting.SpacingBuilder
import com.intellij.formatting.SpacingImpl
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiComment
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.formatter.FormatterUtil
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.lang.parser.SwiftFileElementType
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes.*
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.formatting.findParentOfType
import com.jetbrains.swift.formatting.isAncestorOf
import com.jetbrains.swift.formatting.isInsideSingleLineStringInterpolation
import com.jetbrains.swift.formatting.isOnSameLineAs
import com.jetbrains.swift.formatting.isShortFormModifierBlock
import com.jetbrains.swift.formatting.isTrailingComment
import com.jetbrains.swift.formatting.parentSequence
import com.jetbrains.swift.formatting.skipParents

/**
 * The builder rules read each flag once, when init runs, so later edits to either settings object
 * do not reach them. getNodeSpacing and the spacing factories read the settings on every call.
 */
class SwiftSpacingProcessor(private val settings: CommonCodeStyleSettings, private val swiftSettings: SwiftCodeStyleSettings) {

    /**
     * Filled once in init. SpacingBuilder answers with the first rule, in the order added, whose
     * left, right and parent types match the pair. An earlier rule therefore overrides any later
     * rule for the same pair.
     */
    private val spacingBuilder: SpacingBuilder

    /**
     * Consulted after the builder rules, and also for comment-led pairs in getSpacingExceptions.
     */
    private val blankLinesProcessor = SwiftBlankLinesProcessor(settings, swiftSettings)
    /**
     * Decides whether a block, closure, type declaration or if/else may stay on one line. Several
     * brace and chain-dot decisions add a line break only when it says no.
     */
    private val keepInOneLineHelper = SwiftKeepInOneLineHelper(settings, swiftSettings)

    /**
     * Order inside this chain matters. A narrow "Inside" rule must come before the general
     * before/after rule for the same token. For example, a comma inside GENERIC_PARAMETER_CLAUSE
     * gets no space before it even when SPACE_BEFORE_COMMA is on, because that rule is added
     * first.
     */
    init {
      // spaceIf(flag) and none() give one space or zero spaces. lineBreakOrForceSpace(a, b) for
      // catch, else and while puts the keyword on a new line when a is set, and otherwise applies
      // b as a forced space. The rule after ATTRIBUTE_KINDS allows zero or one space, keeps
      // existing line breaks and removes blank lines.
      spacingBuilder = SpacingBuilder(settings)
        .aroundInside(SwiftParserTypes.COLON, SwiftParserTypes.ARGUMENT_LABEL).none()
        .beforeInside(SwiftParserTypes.COMMA, SwiftParserTypes.GENERIC_PARAMETER_CLAUSE).none()
        .afterInside(SwiftParserTypes.COMMA, SwiftParserTypes.GENERIC_PARAMETER_CLAUSE).spaceIf(settings.SPACE_AFTER_COMMA_IN_TYPE_ARGUMENTS)
        .afterInside(SwiftParserTypes.OPERATOR_SIGN, SwiftParserTypes.FUNCTION_DECLARATION).spaceIf(swiftSettings.SPACE_AFTER_OPERATOR_IN_FUNCTION_DECLARATIONS)
        .beforeInside(SwiftParserTypes.PARAMETER_CLAUSE, TokenSet.create(
          SwiftParserTypes.FUNCTION_DECLARATION,
          SwiftParserTypes.INITIALIZER_DECLARATION,
          SwiftParserTypes.SUBSCRIPT_DECLARATION
        )).spaceIf(settings.SPACE_BEFORE_METHOD_PARENTHESES)
        .beforeInside(
          SwiftParserTypes.L_PAREN, TokenSet.create(
            SwiftParserTypes.SETTER_CLAUSE,
            SwiftParserTypes.WILL_SET_CLAUSE,
            SwiftParserTypes.DID_SET_CLAUSE
          )
        ).spaceIf(settings.SPACE_BEFORE_METHOD_PARENTHESES)
        .betweenInside(
          TokenSet.orSet(SwiftTokenTypes.EXPRESSIONS, SwiftTokenTypes.IDENTIFIERS_AND_KEYWORDS),
          TokenSet.create(SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST),
          SwiftParserTypes.CALL_EXPRESSION
        ).spaceIf(settings.SPACE_BEFORE_METHOD_CALL_PARENTHESES)
        .before(SwiftParserTypes.COMMA).spaceIf(settings.SPACE_BEFORE_COMMA)
        .after(SwiftParserTypes.COMMA).spaceIf(settings.SPACE_AFTER_COMMA)
        .before(SwiftParserTypes.SEMICOLON).spaceIf(settings.SPACE_BEFORE_SEMICOLON)
        .betweenInside(
          SwiftParserTypes.IDENTIFIER, SwiftParserTypes.ATTRIBUTE_ARGUMENT_CLAUSE,
          SwiftParserTypes.ATTRIBUTE
        ).spaceIf(settings.SPACE_BEFORE_ANOTATION_PARAMETER_LIST)
        .betweenInside(
          SwiftParserTypes.CUSTOM_ATTRIBUTE, SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST,
          SwiftParserTypes.ATTRIBUTE_INITIALIZER
        ).spaceIf(settings.SPACE_BEFORE_ANOTATION_PARAMETER_LIST)
        .after(SwiftParserTypes.ATTRIBUTE_QUALIFIER).none()
        .before(SwiftParserTypes.FUNCTION_RESULT).spaceIf(settings.SPACE_AROUND_LAMBDA_ARROW)
        .beforeInside(
          SwiftParserTypes.ASYNC_THROWS_CLAUSE,
          TokenSet.create(
            SwiftParserTypes.FUNCTION_DECLARATION,
            SwiftParserTypes.INITIALIZER_DECLARATION,
            SwiftParserTypes.CLOSURE_SIGNATURE,
            SwiftParserTypes.FUNCTION_TYPE_ELEMENT,
            SwiftParserTypes.GETTER_CLAUSE
          )
        ).spaceIf(true)
        .beforeInside(SwiftParserTypes.CATCH_CLAUSE, SwiftParserTypes.DO_CATCH_STATEMENT).lineBreakOrForceSpace(settings.CATCH_ON_NEW_LINE, settings.SPACE_BEFORE_CATCH_KEYWORD)
        .before(SwiftParserTypes.COLON_OPERATOR).spaceIf(settings.SPACE_BEFORE_COLON)
        .after(SwiftParserTypes.COLON_OPERATOR).spaceIf(settings.SPACE_AFTER_COLON)
        .before(SwiftParserTypes.QUESTION_OPERATOR).spaceIf(true)
        .between(SwiftParserTypes.QUESTION_OPERATOR, SwiftParserTypes.IMPLICIT_MEMBER_EXPRESSION).spaceIf(true)
        .between(SwiftParserTypes.QUESTION_OPERATOR, SwiftParserTypes.PREFIX_EXPRESSION).spaceIf(true)
        .after(SwiftParserTypes.QUESTION_OPERATOR).spaceIf(settings.SPACE_AFTER_QUEST)
        .afterInside(SwiftParserTypes.TRY_OPERATOR, SwiftParserTypes.TRY_EXPRESSION).spaceIf(true)
        .afterInside(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.AWAIT_EXPRESSION).spaceIf(true)
        .between(SwiftTokenTypes.CODE_BLOCKS, SwiftParserTypes.ELSE_CLAUSE).lineBreakOrForceSpace(settings.ELSE_ON_NEW_LINE, settings.SPACE_BEFORE_ELSE_KEYWORD)
        .between(SwiftTokenTypes.CODE_BLOCKS, SwiftParserTypes.WHILE).lineBreakOrForceSpace(settings.WHILE_ON_NEW_LINE, settings.SPACE_BEFORE_WHILE_KEYWORD)
        .before(SwiftParserTypes.LABEL_REFERENCE).spaceIf(true)
        .before(SwiftParserTypes.GENERIC_PARAMETER_CLAUSE).none()
        .afterInside(SwiftParserTypes.IMPORT, SwiftParserTypes.IMPORT_DECLARATION).spaceIf(true)
        .betweenInside(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.IDENTIFIER, SwiftParserTypes.ACTOR_DECLARATION).spaceIf(true)
        .afterInside(SwiftTokenTypes.KEYWORDS, SwiftTokenTypes.TYPE_DECLARATIONS).spaceIf(true)
        .afterInside(SwiftParserTypes.FUNC, SwiftParserTypes.FUNCTION_DECLARATION).spaceIf(true)
        .afterInside(
          TokenSet.create(SwiftParserTypes.LET, SwiftParserTypes.VAR),
          TokenSet.create(SwiftParserTypes.VARIABLE_DECLARATION, SwiftParserTypes.VALUE_BINDING_PATTERN, SwiftParserTypes.OPTIONAL_BINDING_VARIABLE)
        ).spaceIf(true)
        .around(SwiftParserTypes.GUARD).spaceIf(true)
        .afterInside(SwiftParserTypes.RETURN, SwiftParserTypes.RETURN_STATEMENT).spaceIf(true)
        .afterInside(SwiftParserTypes.WHERE, SwiftParserTypes.WHERE_CLAUSE).spaceIf(true)
        .afterInside(
          SwiftParserTypes.CASE,
          TokenSet.create(SwiftParserTypes.CASE_LABEL, SwiftParserTypes.CASE_CONDITION, SwiftParserTypes.FOR_IN_STATEMENT)
        ).spaceIf(true)
        .aroundInside(SwiftParserTypes.OPERATOR, SwiftParserTypes.OPERATOR_DECLARATION).spaceIf(true)
        .aroundInside(SwiftParserTypes.IN, TokenSet.create(SwiftParserTypes.FOR_IN_STATEMENT, SwiftParserTypes.CLOSURE_SIGNATURE)).spaceIf(true)
        .aroundInside(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.ASYNC_THROWS_CLAUSE).spaceIf(true)
        .afterInside(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.SOME_TYPE_ELEMENT).spaceIf(true)
        .afterInside(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.ANY_TYPE_ELEMENT).spaceIf(true)
        .before(SwiftParserTypes.WHERE_CLAUSE).spaceIf(true)
        .afterInside(SwiftParserTypes.DOT, SwiftParserTypes.IMPLICIT_MEMBER_EXPRESSION).none()
        .aroundInside(SwiftParserTypes.DOT, TokenSet.create(SwiftParserTypes.REFERENCE_EXPRESSION, SwiftParserTypes.QUALIFIED_SELF_EXPRESSION, SwiftParserTypes.ATTRIBUTE_QUALIFIER, SwiftParserTypes.CALL_EXPRESSION, SwiftParserTypes.IMPORT_PATH)).none()
        .afterInside(SwiftParserTypes.IS, SwiftParserTypes.IS_PATTERN).spaceIf(true)
        .aroundInside(SwiftParserTypes.AS, SwiftParserTypes.AS_PATTERN).spaceIf(true)
        .after(SwiftTokenTypes.ATTRIBUTE_KINDS).spacing(0, 1, 0, true, 0)
        .betweenInside(SwiftParserTypes.DECLARATION_SPECIFIER, SwiftParserTypes.DECLARATION_SPECIFIER, SwiftParserTypes.ATTRIBUTES).spaceIf(true)
        .beforeInside(SwiftParserTypes.TUPLE_PATTERN, SwiftParserTypes.ENUM_CASE_PATTERN).none()
        .around(SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE).none()
        .aroundInside(TokenSet.create(SwiftParserTypes.LESS, SwiftParserTypes.MORE), SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE).none()
        .betweenInside(
          TokenSet.create(SwiftParserTypes.COMMA),
          TokenSet.create(SwiftParserTypes.EXPRESSION, SwiftParserTypes.CASE_CONDITION, SwiftParserTypes.AVAILABILITY_CONDITION),
          SwiftParserTypes.CONDITION_CLAUSE
        ).spaceIf(true)
        .betweenInside(SwiftTokenTypes.TYPE_ELEMENTS, TokenSet.create(SwiftParserTypes.EQUAL), SwiftParserTypes.SAME_TYPE_REQUIREMENT).spaceIf(settings.SPACE_AROUND_EQUALITY_OPERATORS)
        .betweenInside(TokenSet.create(SwiftParserTypes.EQUAL), SwiftTokenTypes.TYPE_ELEMENTS, SwiftParserTypes.SAME_TYPE_REQUIREMENT).spaceIf(settings.SPACE_AROUND_EQUALITY_OPERATORS)
        .afterInside(SwiftParserTypes.EXCL, SwiftParserTypes.DIRECTIVE_NEGATION).none()
        .aroundInside(SwiftTokenTypes.DIRECTIVE_CONDITIONS, TokenSet.create(SwiftParserTypes.DIRECTIVE_CONJUNCTION, SwiftParserTypes.DIRECTIVE_DISJUNCTION)).spaceIf(settings.SPACE_AROUND_LOGICAL_OPERATORS)
        .aroundInside(TokenSet.create(SwiftParserTypes.ARGUMENT_LABEL, SwiftParserTypes.L_PAREN, SwiftParserTypes.R_PAREN), SwiftParserTypes.REFERENCE_EXPRESSION).none()
        .aroundInside(SwiftParserTypes.DOT, SwiftParserTypes.META_TYPE_ELEMENT).none()
        .aroundInside(SwiftParserTypes.AND, SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT).spaceIf(true)
        .beforeInside(SwiftParserTypes.COLON, SwiftParserTypes.ARRAY_DICTIONARY_TYPE_ELEMENT).spaceIf(swiftSettings.SPACE_BEFORE_DICTIONARY_TYPE_COLON)
        .afterInside(SwiftParserTypes.COLON, SwiftParserTypes.ARRAY_DICTIONARY_TYPE_ELEMENT).spaceIf(swiftSettings.SPACE_AFTER_DICTIONARY_TYPE_COLON)
        .before(SwiftParserTypes.TYPE_ANNOTATION).spaceIf(swiftSettings.SPACE_BEFORE_TYPE_COLON)
        .afterInside(SwiftParserTypes.COLON, SwiftParserTypes.TYPE_ANNOTATION).spaceIf(swiftSettings.SPACE_AFTER_TYPE_COLON)
        .before(SwiftParserTypes.TYPE_INHERITANCE_CLAUSE).spaceIf(swiftSettings.SPACE_BEFORE_SUPERCLASS_COLON)
        .beforeInside(SwiftParserTypes.COLON, TYPE_INHERITANCE_OR_CONFORMANCE)
        .spaceIf(swiftSettings.SPACE_BEFORE_SUPERCLASS_COLON)
        .afterInside(SwiftParserTypes.COLON, TYPE_INHERITANCE_OR_CONFORMANCE)
        .spaceIf(swiftSettings.SPACE_AFTER_SUPERCLASS_COLON)
        .beforeInside(SwiftParserTypes.COLON, SwiftParserTypes.TUPLE_TYPE_ITEM).spaceIf(swiftSettings.SPACE_BEFORE_TYPE_COLON)
        .afterInside(SwiftParserTypes.COLON, SwiftParserTypes.TUPLE_TYPE_ITEM).spaceIf(swiftSettings.SPACE_AFTER_TYPE_COLON)
        .beforeInside(SwiftParserTypes.COLON, SwiftTokenTypes.SWITCH_LABELS).spaceIf(false)
        .afterInside(SwiftParserTypes.COLON, SwiftTokenTypes.SWITCH_LABELS).spaceIf(true)
        .beforeInside(SwiftParserTypes.COLON, SwiftParserTypes.LABELED_STATEMENT).spaceIf(false)
        .afterInside(SwiftParserTypes.COLON, SwiftParserTypes.LABELED_STATEMENT).spaceIf(true)
        .before(SwiftParserTypes.REQUIREMENT_CLAUSE).spaceIf(true)
        .afterInside(SwiftParserTypes.WHERE, SwiftParserTypes.REQUIREMENT_CLAUSE).spaceIf(true)
        .beforeInside(SwiftParserTypes.COMMA, SwiftParserTypes.ATTRIBUTE_ARGUMENT_CLAUSE).spaceIf(false)
        .afterInside(SwiftParserTypes.COMMA, SwiftParserTypes.ATTRIBUTE_ARGUMENT_CLAUSE).spaceIf(settings.SPACE_AFTER_COMMA)
        .beforeInside(SwiftParserTypes.COLON, SwiftTokenTypes.PRECEDENCE_GROUP_ATTRIBUTES).none()
        .afterInside(SwiftParserTypes.COLON, SwiftTokenTypes.PRECEDENCE_GROUP_ATTRIBUTES).spaceIf(true)
        .beforeInside(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION).spaceIf(true)
        .beforeInside(SwiftParserTypes.COLON, SwiftParserTypes.OPERATOR_DECLARATION).none()
        .afterInside(SwiftParserTypes.COLON, SwiftParserTypes.OPERATOR_DECLARATION)
        .spaceIf(true)
        .afterInside(SwiftParserTypes.BACKSLASH, SwiftParserTypes.KEY_PATH_EXPRESSION)
        .none()
        .betweenInside(SwiftParserTypes.IDENTIFIER_PATTERN, SwiftParserTypes.IDENTIFIER_PATTERN, SwiftParserTypes.PARAMETER).spaceIf(true)
        .between(SwiftParserTypes.PLATFORM_NAME, SwiftParserTypes.PLATFORM_VERSION).spaceIf(true)
        .before(LIKE_ARGUMENT_CLAUSE).spaceIf(settings.SPACE_BEFORE_METHOD_CALL_PARENTHESES)
        .beforeInside(SwiftParserTypes.L_PAREN, CONTAIN_METHOD_CALL_PARENTHESES).spaceIf(settings.SPACE_BEFORE_METHOD_CALL_PARENTHESES)
        .afterInside(SwiftParserTypes.L_PAREN, CONTAIN_METHOD_CALL_PARENTHESES).spaceIf(settings.SPACE_WITHIN_METHOD_CALL_PARENTHESES)
        .beforeInside(SwiftParserTypes.R_PAREN, CONTAIN_METHOD_CALL_PARENTHESES).spaceIf(settings.SPACE_WITHIN_METHOD_CALL_PARENTHESES)
        .afterInside(SwiftParserTypes.COLON, CONTAIN_METHOD_CALL_COLONS).spaceIf(swiftSettings.SPACE_AFTER_ARGUMENT_COLON)
        .beforeInside(SwiftParserTypes.COLON, CONTAIN_METHOD_CALL_COLONS).spaceIf(swiftSettings.SPACE_BEFORE_ARGUMENT_COLON)
        .beforeInside(SwiftParserTypes.ELLIPSIS, SwiftParserTypes.ELLIPSIS_TYPE_ELEMENT).none()
    }

    /**
     * Public entry point. When the parent node lies inside a single-line string interpolation, a
     * SpacingImpl result is rebuilt without line feeds, so formatting cannot split the literal.
     * Any other Spacing kind, a null result, or a parent block without a node passes through
     * unchanged.
     */
    fun getSpacing(parentBlock: SwiftCodeBlock, child1: Block?, child2: Block): Spacing? {
        return getBlockSpacing(parentBlock, child1, child2).let { spacing ->
            parentBlock.node?.let {
                if (it.isInsideSingleLineStringInterpolation() && spacing is SpacingImpl) {
                    spacing.withoutLineFeeds()
                } else spacing
            } ?: spacing
        }
    }

    /**
     * Turns both children into AST nodes through getNode. A directive block contributes an edge
     * child of its directive rather than its own node.
     */
    private fun getBlockSpacing(parentBlock: SwiftCodeBlock, child1: Block?, child2: Block): Spacing? {
        val left = getNode(child1, false)
        val right = getNode(child2, true)

        // A method-chain block on the right is settled here before any other source is consulted.
        // The result is either a required line break that keeps code blank lines, or zero spaces.
        // No other rule can therefore put a space between a chain dot and the expression before
        // it.
        if (child2 is SwiftMethodChainNodeCodeBlock) {
            return if (shouldWrapBeforeMethodChainDot(child1)) {
                lineBreakPreservingCodeBlankLines(false)
            } else noSpace()
        }

        // The sources are tried in order and the first non-null answer wins. The builder is given
        // the blocks, while the other three sources get the resolved nodes.
        if (left != null && right != null) {
            parentBlock.node?.let { parentNode ->
                return getSpacingExceptions(parentNode, left, right)
                    ?: spacingBuilder.getSpacing(parentBlock, child1, child2)
                    ?: blankLinesProcessor.getBlankLines(parentNode, left, right)
                    ?: getNodeSpacing(parentNode, left, right)
            }
        }
        // Reached when a child has no resolvable node or the parent has no node. No spacing is
        // then imposed.
        return null
    }

    /**
     * A chain dot moves to a new line only when CHAINED_CALL_DOT_ON_NEW_LINE is set and some code
     * block or closure among the children of the previous block's sub-blocks cannot stay on one
     * line. A missing previous block never wraps.
     */
    private fun shouldWrapBeforeMethodChainDot(previousChild: Block?): Boolean {
        // Never wraps when the setting is off or when there is no previous block, for example for
        // a first child.
        if (!swiftSettings.CHAINED_CALL_DOT_ON_NEW_LINE || previousChild == null) {
            return false
        }
        // Looks one level below the previous block. For each SwiftCodeBlock sub-block it scans
        // that node's direct AST children for code blocks and closure expressions. A single one
        // that may not stay on one line forces the wrap. The sequence stops at the first such hit.
        return previousChild.subBlocks
            .asSequence()
            .mapNotNull { (it as? SwiftCodeBlock)?.node }
            .flatMap { it.getChildren(null).asSequence() }
            .filter { it.elementType in CODE_BLOCKS || it.elementType == CLOSURE_EXPRESSION }
            .any { !keepInOneLineHelper.keepBlockInSingleLine(it) }
    }

    /**
     * These cases run before the builder rules, so no builder rule can override them. Every pair
     * inside an objc attribute gets zero spaces.
     */
    private fun getSpacingExceptions(parentNode: com.intellij.lang.ASTNode, left: com.intellij.lang.ASTNode, right: com.intellij.lang.ASTNode): Spacing? {
        if (isInObjCAttribute(parentNode)) {
            return noSpace()
        }
        // After a line comment, or after a doc block comment, the right side must start on a new
        // line, because the fallback sets minimum line feeds to 1. Blank lines come from the
        // processor, measured from the node that getCommentNode picks. When the processor has no
        // answer, blank lines are kept up to the parent's maximum. Two consecutive line comments
        // are not caught here and fall through to the later sources.
        if ((left.elementType == EOL_COMMENT && right.elementType != EOL_COMMENT)
                || left.elementType == BLOCK_COMMENT && CommentUtil.isDocComment(left)) {
            return blankLinesProcessor.getBlankLines(parentNode, getCommentNode(left), right)
                            ?: Spacing.createSpacing(0, 0, 1, true, maxBlankLines(parentNode.elementType))
        }
        return null
    }

    /**
     * A trailing line comment that is not a doc comment is replaced by the non-whitespace sibling
     * before the node that CommentUtil.findFirstEolCommentNode returns. Blank lines are then
     * judged from the code the comment trails, not from the comment itself. Any other comment is
     * used as given.
     */
    private fun getCommentNode(left: com.intellij.lang.ASTNode) = if (!CommentUtil.isDocComment(left) && left.isTrailingComment()
    )
        CommentUtil.findFirstEolCommentNode(left).previousNonWhitespaceSibling
    else left

    /**
     * Last source in the chain: an ordered list of cases keyed on the left, right and parent
     * element types, where the first match returns. A new case must go above any broader case that
     * would catch the same pair. For example, the empty-bracket check has to precede the general
     * bracket check. When nothing matches, any amount of whitespace is allowed and line breaks are
     * kept, with blank lines capped by maxBlankLines.
     */
    private fun getNodeSpacing(parentNode: com.intellij.lang.ASTNode, left: com.intellij.lang.ASTNode, right: com.intellij.lang.ASTNode): Spacing? {
        val leftType = left.elementType
        val rightType = right.elementType
        val parentType = parentNode.elementType
        // Gives one space between catch and a following pattern. When a code block follows catch,
        // the pair falls through to the code-block brace cases below.
        if (leftType == CATCH && rightType !in CODE_BLOCKS) {
            return space()
        }
        // Gives one space after these keywords. space() still honours KEEP_LINE_BREAKS, so a line
        // break already after the keyword survives.
        if (leftType in TokenSet.create(IF, FOR, WHILE, SWITCH)) {
            return space()
        }
        // Handles the operator from either side. The same flag therefore applies before and after
        // one operator.
        if (leftType == BINARY_OPERATOR || rightType == BINARY_OPERATOR) {
            return getBinaryOperatorSpace(left, right)
        }
        // An initializer on the right must contain an EQUAL child; the !! throws otherwise. The
        // space before the initializer is chosen from the leaf that follows '='.
        if (rightType == INITIALIZER) {
            val equal = right.findChildByType(EQUAL)!!
            return getOperatorEqualSpace(right, equal.getNextVisibleLeafType())
        }
        // The space after '=' is computed with the same arguments as the space before it, so both
        // sides of '=' always come out alike.
        if (leftType == EQUAL && parentType == INITIALIZER) {
            return getOperatorEqualSpace(parentNode, right.getFirstLeafType())
        }
        // The arrow is matched as separate '-' and '>' tokens. The space goes before the '-' that
        // precedes '>', and after the '>' that follows '-'. The pair '-' '>' itself is not matched
        // here.
        if ((parentType == FUNCTION_RESULT || parentType == FUNCTION_TYPE_ELEMENT) &&
            ((rightType == MINUS && right.getNextType() == MORE) ||
                    (leftType == MORE && left.getPrevType() == MINUS))) {
            return spaceIf(settings.SPACE_AROUND_LAMBDA_ARROW)
        }
        // The same dictionary-item colon follows the type settings or the literal settings,
        // according to isDictionaryItemType.
        if (parentType == DICTIONARY_ITEM) {
            if (rightType == COLON) {
                return spaceIf(
                    if (isDictionaryItemType(parentNode)) {
                        swiftSettings.SPACE_BEFORE_DICTIONARY_TYPE_COLON
                    } else swiftSettings.SPACE_BEFORE_DICTIONARY_LITERAL_COLON
                )
            }
            if (leftType == COLON) {
                return spaceIf(
                    if (isDictionaryItemType(parentNode)) {
                        swiftSettings.SPACE_AFTER_DICTIONARY_TYPE_COLON
                    } else swiftSettings.SPACE_AFTER_DICTIONARY_LITERAL_COLON
                )
            }
        }
        // Empty brackets '[]' never get inner spaces, even when the within-brackets settings are
        // on.
        if (leftType == L_BRACKET && rightType == R_BRACKET) {
            return noSpace()
        }
        if (leftType == L_BRACKET || rightType == R_BRACKET) {
            // In an array or dictionary expression, the colon of an empty dictionary literal '[:]'
            // stays tight against both brackets. Other contents of that expression use
            // SPACE_WITHIN_ARRAY_INITIALIZER_BRACES, and brackets anywhere else use
            // SPACE_WITHIN_BRACKETS.
            if (parentType == ARRAY_DICTIONARY_EXPRESSION && (leftType == L_BRACKET && rightType == COLON || leftType == COLON && rightType == R_BRACKET)) {
                return noSpace()
            } else {
                return spaceIf(
                    if (parentType == ARRAY_DICTIONARY_EXPRESSION) {
                        settings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES
                    } else settings.SPACE_WITHIN_BRACKETS
                )
            }
        }
        // empty is true only for '()' with nothing between the parentheses, and it selects the
        // separate empty-parentheses flags. The grandparent marks call parentheses: for foo(x),
        // the parentheses belong to a node whose parent is a CALL_EXPRESSION.
        if (leftType == L_PAREN || rightType == R_PAREN) {
            val empty = leftType == L_PAREN && rightType == R_PAREN
            val parent = parentNode.treeParent
            val parentParentType = parent?.elementType
            if (parentParentType == CALL_EXPRESSION) {
                return spaceIf(
                    if (empty) settings.SPACE_WITHIN_EMPTY_METHOD_CALL_PARENTHESES else settings.SPACE_WITHIN_METHOD_CALL_PARENTHESES
                )
            }
            if (parentParentType == INTERPOLATION_EXPRESSION) {
                return spaceIf(swiftSettings.SPACE_WITHIN_STRING_INTERPOLATIONS)
            }
            if (parentType == PARAMETER_CLAUSE || parentType == CLOSURE_PARAMETER_CLAUSE || parentType == TUPLE_TYPE_ELEMENT) {
                return spaceIf(
                    if (empty) settings.SPACE_WITHIN_EMPTY_METHOD_PARENTHESES else settings.SPACE_WITHIN_METHOD_PARENTHESES
                )
            }
            // The catch pattern case must come before the general TUPLE_PATTERN case below, or it
            // would never be reached.
            if (parentType == TUPLE_PATTERN && parentParentType == CATCH_CLAUSE) {
                return spaceIf(settings.SPACE_WITHIN_CATCH_PARENTHESES)
            }
            if (parentType == TUPLE_PATTERN || parentParentType == PARENTHESIZED_EXPRESSION) {
                return spaceIf(settings.SPACE_WITHIN_PARENTHESES)
            }
            // Attribute parentheses share the empty method-call flag but use the annotation flag
            // when the parentheses are not empty.
            if (parentParentType == ATTRIBUTE_INITIALIZER || parentType == ATTRIBUTE_ARGUMENT_CLAUSE) {
                return spaceIf(
                    if (empty) settings.SPACE_WITHIN_EMPTY_METHOD_CALL_PARENTHESES else settings.SPACE_WITHIN_ANNOTATION_PARENTHESES
                )
            }
            if (parentType in DIRECTIVE_CALLS) {
                return spaceIf(settings.SPACE_WITHIN_METHOD_CALL_PARENTHESES)
            }
            // Parentheses whose parent matches none of these cases fall through to the later
            // cases.
            if (parentType == DIRECTIVE_PARENTHESIZED_CONDITION) {
                return spaceIf(settings.SPACE_WITHIN_PARENTHESES)
            }
        }
        // is and as operators always get one space on both sides, with existing line breaks kept
        // when KEEP_LINE_BREAKS is on.
        if (leftType == IS_OPERATOR || leftType == AS_OPERATOR ||
                rightType == IS_OPERATOR || rightType == AS_OPERATOR) {
            return space()
        }
        // When the attribute list contains a declaration specifier, the result is one space, plus
        // a line break before the declaration when MODIFIER_LIST_WRAP is set; existing breaks are
        // kept and blank lines are removed. An attribute list without a declaration specifier gets
        // a plain space.
        if (leftType == ATTRIBUTES) {
            return if (left.findChildByType(DECLARATION_SPECIFIER) != null) {
                forceLineBreakIf(settings.MODIFIER_LIST_WRAP)
            } else space()
        }
        // For type declarations, NEXT_LINE_IF_WRAPPED moves the '{' only when the declaration may
        // not stay on one line. The switch case passes no check, so under that style the switch
        // '{' never moves. Any other parent gets one space.
        if (rightType == L_CURLY) {
            return when (parentType) {
                in CONTAINER_DECLARATIONS ->
                    lineBreakOrForceSpace(
                        settings.SPACE_BEFORE_CLASS_LBRACE, settings.CLASS_BRACE_STYLE, { !keepInOneLineHelper.keepTypeDeclarationInSingleLine(parentNode) }
                    )
                SWITCH_STATEMENT -> lineBreakOrForceSpace(
                        settings.SPACE_BEFORE_SWITCH_LBRACE, settings.BRACE_STYLE
                )
                else -> spaceIf(true)
            }
        }
        // Getter bodies, modifier blocks and trailing closures that start with a closure
        // expression follow the method brace settings. Under NEXT_LINE_IF_WRAPPED the '{' moves
        // only when the right node may not stay on one line.
        if (rightType == IMPLICIT_GETTER_CLAUSE || rightType == MODIFIER_BLOCK ||
            rightType == TRAILING_CLOSURE_ARGUMENT && right.firstChildNode?.elementType == CLOSURE_EXPRESSION) {
            return lineBreakOrForceSpace(settings.SPACE_BEFORE_METHOD_LBRACE, settings.METHOD_BRACE_STYLE) { !keepInOneLineHelper.keepCodeBlockOwnerInSingleLine(right) }
        }
        // Any other trailing closure argument gets exactly one space. Existing line breaks are
        // always kept, up to the code blank-line limit.
        if (rightType == TRAILING_CLOSURE_ARGUMENT) {
            return spacePreservingCodeBlankLines()
        }
        // Method-like owners and accessor clauses use the method brace style. Statements listed in
        // OPEN_BRACE_SPACE_SETTINGS read their own "space before {" flag through the property
        // reference on each call. A parent outside both groups falls through.
        if(rightType in CODE_BLOCKS) {
            if (parentType in CONTAIN_CODE_BLOCK_WITH_METHOD_DECLARATION_BRACES) {
                return lineBreakOrForceSpace(settings.SPACE_BEFORE_METHOD_LBRACE, settings.METHOD_BRACE_STYLE, { !keepInOneLineHelper.keepCodeBlockOwnerInSingleLine(parentNode) })
            }
            OPEN_BRACE_SPACE_SETTINGS[parentType]?.let { return lineBreakOrForceSpace(it.get(settings), settings.BRACE_STYLE, { !keepInOneLineHelper.keepCodeBlockOwnerInSingleLine(parentNode) }) }
        }
        // Spacing just inside a pair of braces. A trailing comment right after '{' is not matched
        // here. spaceInBraces is false for the adjacent pair '{}' and otherwise follows
        // SPACE_WITHIN_BRACES.
        if ((leftType == L_CURLY && !right.isTrailingComment()) || rightType == R_CURLY) {
            val spaceInBraces = !(leftType == L_CURLY && rightType == R_CURLY) && settings.SPACE_WITHIN_BRACES
            // PsiTreeUtil.findChildOfType searches the whole subtree, so a comment at any depth
            // counts, not only a direct child.
            val containsComment = PsiTreeUtil.findChildOfType(parentNode.psi, PsiComment::class.java) != null
            // A short-form modifier block with no comment, under a non-wrapping method brace
            // style, is forced onto one line. forceSpaceIf discards existing line breaks.
            if (!containsComment && !isWrapLineBreak(settings.METHOD_BRACE_STYLE) && parentNode.isShortFormModifierBlock()) {
                return forceSpaceIf(spaceInBraces)
            }
            // Inside a deprioritizing context such as a condition, a closure's braces keep the
            // plain within-braces space and existing line breaks.
            if (parentType == CLOSURE_EXPRESSION && parentNode.isTrailingClosureInsideClosureDeprioritizingContext()) {
                return spaceIf(spaceInBraces)
            }
            // The branches below decide whether the block may stay on one line and whether the
            // declaration blank-line limit applies. An operator declaration counts as single-line
            // only if its text has no newline.
            val keepBlockInSingleLine: Boolean
            val isDeclaration: Boolean
            if (parentType == OPERATOR_DECLARATION) {
                keepBlockInSingleLine = !parentNode.textContains('\n')
                isDeclaration = true
            } else if (parentType in CONTAINER_DECLARATIONS) {
                keepBlockInSingleLine = keepInOneLineHelper.keepTypeDeclarationInSingleLine(parentNode)
                isDeclaration = true
            } else if (FormatterUtil.isOneOf(parentNode.treeParent, IF_STATEMENT, ELSE_CLAUSE)) {
                keepBlockInSingleLine = keepInOneLineHelper.keepIfOrElseInSingleLine(parentNode.treeParent)
                isDeclaration = false
            } else {
                keepBlockInSingleLine = keepInOneLineHelper.keepBlockInSingleLine(parentNode)
                isDeclaration = false
            }
            // A block that must span lines breaks after '{' and before '}'. One exception: a
            // closure signature right after '{' stays on the brace line unless
            // CLOSURE_SIGNATURE_ON_NEXT_LINE_IF_MULTILINE is set. Blank lines before '}' follow
            // KEEP_BLANK_LINES_BEFORE_RBRACE, and after '{' they follow the declaration or code
            // limit. For example, inside a multi-line class body the first line keeps up to
            // KEEP_BLANK_LINES_IN_DECLARATIONS blank lines.
            return if (!keepBlockInSingleLine && (rightType != CLOSURE_SIGNATURE || swiftSettings.CLOSURE_SIGNATURE_ON_NEXT_LINE_IF_MULTILINE)) {
                if (rightType == R_CURLY) {
                    lineBreakPreservingBeforeBraceBlankLines()
                } else if (isDeclaration) {
                    lineBreakPreservingDeclarationBlankLines(false)
                } else lineBreakPreservingCodeBlankLines(false)
            } else spaceIf(spaceInBraces)
        }
        // After a closure signature, the body stays on the same line only when the closure may
        // stay single-line. Otherwise the body goes on a new line, with code blank lines kept.
        if (leftType == CLOSURE_SIGNATURE) {
            // The brace case above already returns for every R_CURLY on the right, so '}' cannot
            // reach this point.
            assert(rightType != R_CURLY)
            return if (keepInOneLineHelper.keepBlockInSingleLine(parentNode)) {
                space()
            } else lineBreakPreservingCodeBlankLines(true)
        }
        if (leftType == SEMICOLON) {
            return spaceIf(settings.SPACE_AFTER_SEMICOLON)
        }
        // 'else if' is joined with exactly one space and no line break when
        // SPECIAL_ELSE_IF_TREATMENT is on, or when simple blocks may stay on one line and the
        // nested if fits. Otherwise the if goes on a new line.
        if (leftType == ELSE && rightType == IF_STATEMENT) {
            return if (settings.SPECIAL_ELSE_IF_TREATMENT
                || settings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE && keepInOneLineHelper.keepIfOrElseInSingleLine(right)) {
                forceSpaceIf(true)
            } else lineBreakPreservingCodeBlankLines(true)
        }
        // GUARD_ELSE_WRAP equal to 2 always wraps, and 0 never wraps. Any other value wraps only
        // when the condition part already contains a line feed and KEEP_LINE_BREAKS is on.
        if (rightType == ELSE && parentType == GUARD_STATEMENT) {
            val wrap = SwiftPsiUtil.containsLineFeeds(left) && settings.KEEP_LINE_BREAKS && swiftSettings.GUARD_ELSE_WRAP != 0 ||
                    swiftSettings.GUARD_ELSE_WRAP == 2
            return if (wrap) {
                lineBreakPreservingCodeBlankLines(true)
            } else space()
        }
        // Covers the space after '=' inside a type assignment. The next case covers the space
        // before it, so typealias and associatedtype follow the assignment flag on both sides.
        if (parentType == TYPE_ASSIGNMENT && leftType == EQUAL) {
            return spaceIf(settings.SPACE_AROUND_ASSIGNMENT_OPERATORS)
        }
        if ((parentType == TYPE_ALIAS_DECLARATION || parentType == ASSOCIATED_TYPE_DECLARATION) && rightType == TYPE_ASSIGNMENT) {
            return spaceIf(settings.SPACE_AROUND_ASSIGNMENT_OPERATORS)
        }
        // Generic parameters get zero spaces on either side.
        if (leftType == GENERIC_PARAMETER || rightType == GENERIC_PARAMETER) {
            return noSpace()
        }
        // Inside a short-form modifier block, the modifiers are forced onto one line when there is
        // no comment and the method brace style does not wrap; otherwise they get a plain space.
        // Anywhere else, a modifier pair is separated by a required line break.
        if (leftType in SwiftTokenTypes.MODIFIERS || rightType in MODIFIERS) {
            return if (parentNode.isShortFormModifierBlock()) {
                if (PsiTreeUtil.findChildOfType(parentNode.psi, PsiComment::class.java) == null && !isWrapLineBreak(
                        settings.METHOD_BRACE_STYLE
                    )
                ) {
                    forceSpaceIf(true)
                } else space()
            } else {
                lineBreakPreservingCodeBlankLines(false)
            }
        }
        // '?' and '!' stay attached to an optional type or to an initializer declaration.
        if ((rightType == EXCL || rightType == QUESTION_MARK) &&
            (parentType == OPTIONAL_TYPE_ELEMENT || parentType == IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT || parentType == INITIALIZER_DECLARATION)) {
            return noSpace()
        }
        // Multiline string and regex pieces return null, leaving their whitespace unconstrained.
        // The one exception is an opening delimiter followed directly by a closing one, which
        // requires at least one line feed between them.
        if (leftType in ISTRINGS_MULTILINE || rightType in ISTRINGS_MULTILINE ||
            leftType in IMULTILINE_REGEX || rightType in IMULTILINE_REGEX) {
            return if (leftType == IMULTILINE_STRING_BEGIN && rightType == IMULTILINE_STRING_END) {
                Spacing.createSpacing(0, Int.MAX_VALUE, 1, true, 2147483646)
            } else {
                null
            }
        }
        // Directive conditions get exactly one space, and any line break before them is removed.
        if (rightType in DIRECTIVE_CONDITIONS) {
            return forceSpaceIf(true)
        }
        // Inside a subscript expression every pair gets fixed spacing with line breaks removed.
        // Only a postfix expression followed by its bracket argument list gets one space; every
        // other pair gets none.
        if (parentType == SUBSCRIPT_EXPRESSION) {
            return forceSpaceIf(leftType == POSTFIX_EXPRESSION && rightType == BRACKET_ARGUMENT_LIST)
        }
        // For example, a pair whose parent is a class body keeps up to
        // KEEP_BLANK_LINES_IN_DECLARATIONS blank lines, and a pair inside a function body keeps up
        // to KEEP_BLANK_LINES_IN_CODE.
        return Spacing.createSpacing(0, Int.MAX_VALUE, 0, true, maxBlankLines(parentType))
    }

    /**
     * The top level of a file and type bodies count as declarations. Every other parent uses the
     * code limit.
     */
    private fun maxBlankLines(parentType: IElementType) = if (parentType is SwiftFileElementType || parentType in CONTAINER_DECLARATIONS) {
        settings.KEEP_BLANK_LINES_IN_DECLARATIONS
    } else settings.KEEP_BLANK_LINES_IN_CODE

    // Walks up until the nearest closure-prioritizing parent, looking for a deprioritizing one
    private fun com.intellij.lang.ASTNode.isTrailingClosureInsideClosureDeprioritizingContext(): Boolean {
        // The walk stops at the first prioritizing type, so deprioritizing ancestors above it have
        // no effect. For instance, an ancestor chain of CALL_EXPRESSION then CONDITION_CLAUSE
        // yields true, while ARGUMENT_LIST_ITEM then CONDITION_CLAUSE yields false.
        return this.parentSequence()
            .map { it.elementType }
            .takeWhile { it !in PRIORITIZING_CLOSURE_PARENTS }
            .any { it in DEPRIORITIZED_CLOSURE_PARENTS }
    }

    /**
     * A forced space wins first. Otherwise the operator's sign text selects the flag: '+=' uses
     * SPACE_AROUND_ASSIGNMENT_OPERATORS and '..<' uses the range flag. Any sign not listed always
     * gets a space.
     */
    private fun getBinaryOperatorSpace(node1: com.intellij.lang.ASTNode, node2: com.intellij.lang.ASTNode): Spacing {
        if (isForceSpaceAroundBinaryOperatorRequired(node1, node2)) {
            return space()
        }
        // Whichever side holds the operator node supplies the sign. The operator node must have an
        // OPERATOR_SIGN child, or the !! throws.
        val node = if (node1.elementType == BINARY_OPERATOR) node1 else node2
        val operator = node.findChildByType(OPERATOR_SIGN)!!
        val option = when (operator.text) {
            "&", "^", "|" -> settings.SPACE_AROUND_BITWISE_OPERATORS
            "*", "/", "%" -> settings.SPACE_AROUND_MULTIPLICATIVE_OPERATORS
            "+", "-" -> settings.SPACE_AROUND_ADDITIVE_OPERATORS
            "=", "*=", "/=", "+=", "-=", "^=", "|=", "&=", "%=", "~=", ">>=", "<<=" -> settings.SPACE_AROUND_ASSIGNMENT_OPERATORS
            ">", "<", ">=", "<=" -> settings.SPACE_AROUND_RELATIONAL_OPERATORS
            "==", "===", "!=", "!==" -> settings.SPACE_AROUND_EQUALITY_OPERATORS
            "&&", "||" -> settings.SPACE_AROUND_LOGICAL_OPERATORS
            "<<", ">>" -> settings.SPACE_AROUND_SHIFT_OPERATORS
            "...", "..<" -> swiftSettings.SPACE_AROUND_RANGE_OPERATORS
            else -> true
        }
        return spaceIf(option)
    }

    /**
     * Requires a non-whitespace sibling before the initializer, or the !! throws. The assignment
     * flag applies only when that sibling is not a postfix expression and the leaf after '=' is
     * neither a dot nor an operator-head token. In those cases a space is kept regardless, so `x =
     * .none` always keeps spaces around '='.
     */
    private fun getOperatorEqualSpace(initializer: com.intellij.lang.ASTNode, nextLeafType: IElementType?): Spacing {
        val prevType = initializer.getPrevType()!!
        var option = true
        if (prevType != POSTFIX_EXPRESSION && nextLeafType != DOT &&
                nextLeafType !in OPERATOR_HEAD_TOKEN) {
            option = settings.SPACE_AROUND_ASSIGNMENT_OPERATORS
        }
        // With the setting off, a type annotation before the initializer still keeps the space
        // when the last leaf of the sibling before the initializer is in OPTIONAL_SUFFIX, so '?' or '!' is not
        // written directly against '='.
        if (!option && (prevType == TYPE_ANNOTATION || prevType == TYPE_ANNOTATED_PATTERN)) {
            val prevElement = FormatterUtil.getPreviousNonWhitespaceSibling(initializer)
            option = prevElement?.getLastLeafType() in OPTIONAL_SUFFIX
        }
        return spaceIf(option)
    }

    /**
     * Always requires a line feed and allows at most one space. forceWhiteSpace only raises the
     * minimum spaces from 0 to 1. Blank lines are kept up to the code limit when KEEP_LINE_BREAKS
     * is on.
     */
    private fun lineBreakPreservingCodeBlankLines(forceWhiteSpace: Boolean): Spacing {
        return Spacing.createSpacing(
                if (forceWhiteSpace) 1 else 0,
                1,
                1,
                settings.KEEP_LINE_BREAKS,
                settings.KEEP_BLANK_LINES_IN_CODE)
    }

    /**
     * Exactly one space. Existing line breaks are always kept, whatever KEEP_LINE_BREAKS says, up
     * to the code blank-line limit.
     */
    private fun spacePreservingCodeBlankLines(): Spacing {
        return Spacing.createSpacing(1, 1, 0, true, settings.KEEP_BLANK_LINES_IN_CODE)
    }

    /**
     * Same as lineBreakPreservingCodeBlankLines, but blank lines follow the declaration limit.
     */
    private fun lineBreakPreservingDeclarationBlankLines(forceWhiteSpace: Boolean): Spacing {
        return Spacing.createSpacing(
            if (forceWhiteSpace) 1 else 0,
            1,
            1,
            settings.KEEP_LINE_BREAKS,
            settings.KEEP_BLANK_LINES_IN_DECLARATIONS)
    }

    /**
     * Always requires a line feed before '}'. Blank lines there follow
     * KEEP_BLANK_LINES_BEFORE_RBRACE.
     */
    private fun lineBreakPreservingBeforeBraceBlankLines(): Spacing {
        return Spacing.createSpacing(
            0,
            1,
            1,
            settings.KEEP_LINE_BREAKS,
            settings.KEEP_BLANK_LINES_BEFORE_RBRACE)
    }

    private fun spaceIf(isSpace: Boolean) = if (isSpace) {
        space()
    } else noSpace()

    /**
     * Exactly one space. An existing line break still survives when KEEP_LINE_BREAKS is on.
     */
    private fun space(): Spacing {
        return Spacing.createSpacing(1, 1, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE)
    }

    /**
     * Zero spaces. An existing line break still survives when KEEP_LINE_BREAKS is on, so this does
     * not join lines.
     */
    private fun noSpace(): Spacing {
        return Spacing.createSpacing(0, 0, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE)
    }

    /**
     * Keeps the space bounds but drops line feeds, kept breaks and blank lines, so the pair ends
     * up on one line.
     */
    private fun SpacingImpl.withoutLineFeeds(): Spacing {
        return Spacing.createSpacing(minSpaces, maxSpaces, 0, false, 0, 0)
    }

    /**
     * Finds the node that skipParents returns from the item's parent when given type elements,
     * array/dictionary expressions and dictionary items. The item counts as a type when that node
     * is a call or qualified self expression whose first child contains the item. For example, in
     * [String: Int]() the dictionary sits in the callee, so its colon follows the type settings.
     */
    private fun isDictionaryItemType(itemNode: com.intellij.lang.ASTNode): Boolean {
        val parent: com.intellij.lang.ASTNode? = itemNode.treeParent
        val node: com.intellij.lang.ASTNode? =
            parent?.skipParents(TokenSet.orSet(TYPE_ELEMENTS, TokenSet.create(ARRAY_DICTIONARY_EXPRESSION, DICTIONARY_ITEM)))
        val type = node?.elementType
        if (type == CALL_EXPRESSION || type == QUALIFIED_SELF_EXPRESSION) {
            if (node!!.firstChildNode.isAncestorOf(itemNode)) {
                return true
            }
        }
        return false
    }

    /**
     * True only when findParentOfType returns an ATTRIBUTE whose IDENTIFIER child reads exactly
     * "objc". Every pair below such an attribute then gets zero spaces.
     */
    private fun isInObjCAttribute(node: com.intellij.lang.ASTNode): Boolean {
        node.findParentOfType(ATTRIBUTE, true, 2)?.let { attribute ->
            val attributeName = attribute.findChildByType(IDENTIFIER)
            return attributeName != null && attributeName.text == "objc"
        }
        return false
    }

    /**
     * For a directive block, the right side uses the directive's first child and the left side its
     * last child, so spacing is measured against the directive's edge tokens. Blocks of any other
     * type give null, which makes getBlockSpacing return null unless a method-chain block is on
     * the right.
     */
    private fun getNode(block: Block?, isRight: Boolean): com.intellij.lang.ASTNode? {
        return if (block is SwiftDirectiveCodeBlock) {
            if (isRight) {
                block.directiveNode.firstChildNode
            } else block.directiveNode.lastChildNode
        } else if (block is SwiftCodeBlock) {
            block.node
        } else null
    }

    /**
     * Gathers the inputs for the check below from whichever side holds the operator. With the
     * operator on the left, the target is the first leaf of the right node and the opposite side
     * is the sibling before the operator. With the operator on the right, the target is the last
     * leaf of the left node and the opposite side is the sibling after the operator.
     */
    private fun isForceSpaceAroundBinaryOperatorRequired(node1: com.intellij.lang.ASTNode, node2: com.intellij.lang.ASTNode): Boolean {
        if (node1.elementType == BINARY_OPERATOR) {
            val nextLeafType = node2.getFirstLeafType()
            return isForceSpaceAroundBinaryOperatorRequired(
                node1, node1.getPrevVisibleLeafType(), nextLeafType, nextLeafType, node1.previousNonWhitespaceSibling)
        }
        val prevLeafType = node1.getLastLeafType()
        return isForceSpaceAroundBinaryOperatorRequired(
            node2, prevLeafType, node2.getNextVisibleLeafType(), prevLeafType, node2.nextNonWhitespaceSibling)
    }

    /**
     * Returns true when a space must be forced whatever the configured flag says.
     */
    private fun isForceSpaceAroundBinaryOperatorRequired(
        binaryOperator: com.intellij.lang.ASTNode,
        prevLeafType: IElementType?,
        nextLeafType: IElementType?,
        targetSideLeafType: IElementType?,
        oppositeSideNonWhitespaceSibling: com.intellij.lang.ASTNode?): Boolean {
        // When the leaf on the target side is a comment edge token, no space is forced and the
        // configured flag decides.
        if (targetSideLeafType in COMMENT_EDGE_TOKENS) {
            return false
        }
        // A missing sibling on the far side counts as having no separator.
        val hasSeparatorOnOppositeSide = oppositeSideNonWhitespaceSibling?.let { oppositeSide ->
            oppositeSide.elementType in COMMENTS || !binaryOperator.isOnSameLineAs(oppositeSide)
        } ?: false
        // A space is forced when the far side is a comment or sits on another line, when the
        // operator text starts with '!', or when a leaf on either side is itself in OPERATORS.
        if (!hasSeparatorOnOppositeSide &&
                !binaryOperator.text.startsWith("!") &&
                prevLeafType !in OPERATORS &&
                nextLeafType !in OPERATORS) {
            return false
        }
        return true
    }

    /**
     * Type of the next leaf after skipping whitespace, or null if there is none.
     */
    private fun com.intellij.lang.ASTNode.getNextVisibleLeafType(): IElementType? {
        return FormatterUtil.getNextNonWhitespaceLeaf(this)?.elementType
    }

    /**
     * Type of the previous leaf after skipping whitespace, or null if there is none.
     */
    private fun com.intellij.lang.ASTNode.getPrevVisibleLeafType(): IElementType? {
        return FormatterUtil.getPreviousNonWhitespaceLeaf(this)?.elementType
    }

    /**
     * Type of this subtree's first leaf.
     */
    private fun com.intellij.lang.ASTNode.getFirstLeafType(): IElementType? {
        return TreeUtil.findFirstLeaf(this)?.elementType
    }

    /**
     * Type of this subtree's last leaf.
     */
    private fun com.intellij.lang.ASTNode.getLastLeafType(): IElementType? {
        return TreeUtil.findLastLeaf(this)?.elementType
    }

    /**
     * Type of the next non-whitespace sibling at the same level, or null.
     */
    private fun com.intellij.lang.ASTNode.getNextType(): IElementType? {
        return nextNonWhitespaceSibling?.elementType
    }

    /**
     * Type of the previous non-whitespace sibling at the same level, or null.
     */
    private fun com.intellij.lang.ASTNode.getPrevType(): IElementType? {
        return previousNonWhitespaceSibling?.elementType
    }

    /**
     * Treats any brace style above 1 as a wrapping style. It decides both brace placement and
     * whether short modifier blocks may be forced onto one line.
     */
    private fun isWrapLineBreak(style: Int): Boolean {
        return style > 1
    }

    /**
     * When braceStyle is NEXT_LINE_IF_WRAPPED the break is delegated to checkWraps, which defaults
     * to never breaking. Any other value breaks only when above 1.
     */
    private fun lineBreakOrForceSpace(
        spaceOption: Boolean,
        braceStyle: Int,
        checkWraps: () -> Boolean = { false }
    ): Spacing {
        // checkWraps runs only for NEXT_LINE_IF_WRAPPED, so the keep-in-one-line analysis is
        // skipped for every other style.
        return lineBreakOrForceSpace(
            spaceOption,
            if (braceStyle == CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED) checkWraps.invoke() else isWrapLineBreak(braceStyle))
    }

    /**
     * Fixed spacing: exactly one or zero spaces, plus a required line feed when newLineOption is
     * set. keepLineBreaks is false and no blank lines are kept, so existing breaks are removed.
     */
    private fun lineBreakOrForceSpace(spaceOption: Boolean, newLineOption: Boolean): Spacing {
        return Spacing.createSpacing(
                if (spaceOption) 1 else 0,
                if (spaceOption) 1 else 0,
                if (newLineOption) 1 else 0,
                false,
                0)
    }

    /**
     * Exactly one or zero spaces, with existing line breaks and blank lines removed. This joins
     * the pair onto one line.
     */
    private fun forceSpaceIf(isSpace: Boolean) =
            Spacing.createSpacing(
                if (isSpace) 1 else 0,
                if (isSpace) 1 else 0,
                0,
                false,
                0)

    /**
     * Exactly one space, plus a required line feed when isLineFeed is set. Existing breaks are
     * kept and blank lines are removed.
     */
    private fun forceLineBreakIf(isLineFeed: Boolean) =
            Spacing.createSpacing(
                1,
                1,
                if (isLineFeed) 1 else 0,
                true,
                0)

    companion object {
        // Merged into CONTAIN_METHOD_CALL_PARENTHESES, so selector and key-path-string parentheses
        // follow the method-call flags.
        private val SELECTOR_OR_KEY_PATH_STRING = TokenSet.create(SwiftParserTypes.SELECTOR_EXPRESSION, SwiftParserTypes.KEY_PATH_STRING_EXPRESSION)
        // Parents whose colon uses the superclass colon flags, as in `T: Equatable` or a class
        // inheritance list.
        private val TYPE_INHERITANCE_OR_CONFORMANCE = TokenSet.create(SwiftParserTypes.TYPE_INHERITANCE_CLAUSE, SwiftParserTypes.CONFORMANCE_REQUIREMENT, SwiftParserTypes.GENERIC_PARAMETER)
        // Gets the method-call parentheses flag in a builder rule, and is merged into
        // CONTAIN_METHOD_CALL_PARENTHESES.
        private val LIKE_ARGUMENT_CLAUSE = TokenSet.create(SwiftParserTypes.AVAILABILITY_ARGUMENT_CLAUSE)
        // Parents whose parentheses follow the method-call "before" and "within" flags in the
        // builder rules.
        private val CONTAIN_METHOD_CALL_PARENTHESES = TokenSet.orSet(LIKE_ARGUMENT_CLAUSE,
                SwiftTokenTypes.PLAYGROUND_LITERAL_EXPRESSIONS,
                SwiftTokenTypes.DIRECTIVE_CALLS,
                SELECTOR_OR_KEY_PATH_STRING,
                TokenSet.create(SwiftParserTypes.LINE_CONTROL_STATEMENT, SwiftParserTypes.DIAGNOSTIC_DIRECTIVE_STATEMENT, SwiftParserTypes.AVAILABILITY_ARGUMENT))
        // Parents whose colons follow the argument colon flags.
        private val CONTAIN_METHOD_CALL_COLONS = TokenSet.orSet(SwiftTokenTypes.PLAYGROUND_LITERAL_EXPRESSIONS,
                SwiftTokenTypes.ARGUMENTS,
                TokenSet.create(SwiftParserTypes.LINE_CONTROL_STATEMENT, SwiftParserTypes.ATTRIBUTE_ARGUMENT, SwiftParserTypes.AVAILABILITY_ARGUMENT))
        // Parents whose code block brace follows the method brace style.
        private val CONTAIN_CODE_BLOCK_WITH_METHOD_DECLARATION_BRACES = TokenSet.orSet(SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE, TokenSet.create(SwiftParserTypes.GETTER_CLAUSE, SwiftParserTypes.SETTER_CLAUSE, SwiftParserTypes.WILL_SET_CLAUSE, SwiftParserTypes.DID_SET_CLAUSE))
        // Maps a statement kind to its "space before {" flag, read by getNodeSpacing. Guard uses
        // the else flag, repeat-while uses the do flag, and do-catch uses the try flag.
        private val OPEN_BRACE_SPACE_SETTINGS = mapOf(
                SwiftParserTypes.IF_STATEMENT to CommonCodeStyleSettings::SPACE_BEFORE_IF_LBRACE,
                SwiftParserTypes.ELSE_CLAUSE to CommonCodeStyleSettings::SPACE_BEFORE_ELSE_LBRACE,
                SwiftParserTypes.GUARD_STATEMENT to CommonCodeStyleSettings::SPACE_BEFORE_ELSE_LBRACE,
                SwiftParserTypes.FOR_IN_STATEMENT to CommonCodeStyleSettings::SPACE_BEFORE_FOR_LBRACE,
                SwiftParserTypes.WHILE_STATEMENT to CommonCodeStyleSettings::SPACE_BEFORE_WHILE_LBRACE,
                SwiftParserTypes.REPEAT_WHILE_STATEMENT to CommonCodeStyleSettings::SPACE_BEFORE_DO_LBRACE,
                SwiftParserTypes.DO_CATCH_STATEMENT to CommonCodeStyleSettings::SPACE_BEFORE_TRY_LBRACE,
                SwiftParserTypes.CATCH_CLAUSE to CommonCodeStyleSettings::SPACE_BEFORE_CATCH_LBRACE
        )

        // Ancestor types that make a closure's braces use the plain within-braces space instead of
        // the multi-line rules.
        private val DEPRIORITIZED_CLOSURE_PARENTS = TokenSet.create(
            OPTIONAL_BINDING_VARIABLE, CASE_CONDITION, CATCH_CLAUSE, WHERE_CLAUSE, CONDITION_CLAUSE, WHILE_STATEMENT, FOR_IN_STATEMENT, SWITCH_STATEMENT)

        // Ancestor types that end the search in
        // isTrailingClosureInsideClosureDeprioritizingContext.
        internal val PRIORITIZING_CLOSURE_PARENTS = TokenSet.create(
            CODE_BLOCK, LAZY_CODE_BLOCK, ARRAY_DICTIONARY_EXPRESSION, ARGUMENT_LIST_ITEM, CLOSURE_EXPRESSION, SWITCH_CASE)
    }
}
