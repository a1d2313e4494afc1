/*
 * Computes the whitespace and line breaks the IntelliJ formatter places between two adjacent
 * blocks of a Swift file. The constructor turns the common and Swift code-style settings into a
 * SpacingBuilder rule table. getSpacing asks that table first. If no rule matches, it falls back
 * to method-chain handling, then to SwiftBlankLinesProcessor, and last to the getNodeSpacing
 * cascade, which branches on the left, right and parent element types. Binary operators and
 * initializer '=' signs are handled by helpers that look at the neighbouring non-whitespace
 * siblings to tell unary use from binary use. The builder rules capture setting values once, in
 * the constructor, while the fallback helpers read mySettings again on every call.
 */
package com.jetbrains.swift.formatting;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.SpacingBuilder;
import com.intellij.formatting.SpacingImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lang.parser.SwiftFileElementType;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftPrefixExpression;
import com.jetbrains.swift.settings.SwiftCodeStyleSettings;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.SwiftParserTypes.*;

/**
 * Stateless after construction apart from the settings it reads. Every field is final and set once
 * in the constructor, so one instance can answer any number of getSpacing calls for the same
 * settings.
 */
@SuppressWarnings("WeakerAccess")
public class SwiftSpacingProcessor
{
  /**
   * Lets #selector(...) and #keyPath(...) parentheses follow the method-call parenthesis settings
   * through three builder rules, instead of the generic parenthesis handling in getNodeSpacing.
   */
  private static final TokenSet SELECTOR_OR_KEYPATH = TokenSet.create(SwiftParserTypes.SELECTOR_EXPRESSION, SwiftParserTypes.KEY_PATH_EXPRESSION);

  private final CommonCodeStyleSettings mySettings;
  private final SwiftCodeStyleSettings mySwiftSettings;
  /**
   * Consulted only after the builder and the method-chain checks give no answer, and only when all
   * three nodes are known. A non-null blank-line result from it wins over getNodeSpacing.
   */
  private final SwiftBlankLinesProcessor myBlankLinesProcessor;
  /**
   * Answers whether a block body may stay on one line. It is used for braces, semicolons, closure
   * signatures and whole if-else chains.
   */
  private final SwiftFormatterHelper myHelper;
  /**
   * IntelliJ's SpacingBuilder returns the first rule that matches a pair, so the order of the
   * chained rules matters. Specific contexts, such as a comma inside a generic parameter clause,
   * must come before broad ones like before(COMMA).
   */
  private final SpacingBuilder mySpacingBuilder;

  /**
   * Brace styles are turned into three booleans up front, one each for type declarations,
   * method-like declarations and other statements. These feed every lineBreakOrForceSpace rule
   * below.
   */
  public SwiftSpacingProcessor(@NotNull CommonCodeStyleSettings settings, @NotNull SwiftCodeStyleSettings swiftSettings)
  {
    // With a next-line brace style, lineBreakOrForceSpace(true, ...) puts the brace on its own
    // line. With end-of-line style it forces a single space or none, depending on the second flag.
    boolean lbClass = isWrapLineBreak(settings.CLASS_BRACE_STYLE);
    boolean lbMethod = isWrapLineBreak(settings.METHOD_BRACE_STYLE);
    boolean lbOther = isWrapLineBreak(settings.BRACE_STYLE);

    mySettings = settings;
    mySwiftSettings = swiftSettings;
    myBlankLinesProcessor = new SwiftBlankLinesProcessor(settings, swiftSettings);
    myHelper = new SwiftFormatterHelper(settings, swiftSettings);

    // The rules cover argument labels, generic clauses, commas, declaration and control-flow
    // braces, ternaries, dots, patterns, availability conditions, requirement clauses, compiler
    // directives, dictionary and type colons, attributes, precedence groups and key paths. The
    // guard rule uses spacing(1, 1, minLineFeeds, keepLineBreaks, 0). Exactly one space goes
    // before 'else', and GUARD_ELSE_ON_NEW_LINE raises minLineFeeds from 0 to 1, which forces
    // 'else' onto the next line. Several rules pass a constant true or false to spaceIf, which
    // always gives one space or none.
    mySpacingBuilder = new SpacingBuilder(settings)
      .aroundInside(COLON, SwiftParserTypes.ARGUMENT_LABEL).none()
      .beforeInside(COMMA, SwiftParserTypes.GENERIC_PARAMETER_CLAUSE).none()
      .afterInside(COMMA, SwiftParserTypes.GENERIC_PARAMETER_CLAUSE).spaceIf(mySettings.SPACE_AFTER_COMMA_IN_TYPE_ARGUMENTS)
      .betweenInside(TokenSet.create(IDENTIFIER, SwiftParserTypes.GENERIC_PARAMETER_CLAUSE, OPERATOR_SIGN),
                     TokenSet.create(SwiftParserTypes.PARAMETER_CLAUSE),
                     FUNCTION_DECLARATION).spaceIf(settings.SPACE_BEFORE_METHOD_PARENTHESES)
      .betweenInside(INIT, SwiftParserTypes.PARAMETER_CLAUSE, INITIALIZER_DECLARATION).spaceIf(settings.SPACE_BEFORE_METHOD_PARENTHESES)
      .betweenInside(SwiftParserTypes.SUBSCRIPT, SwiftParserTypes.PARAMETER_CLAUSE, SwiftParserTypes.SUBSCRIPT_DECLARATION).spaceIf(settings.SPACE_BEFORE_METHOD_PARENTHESES)
      .beforeInside(L_PAREN, TokenSet.create(SwiftParserTypes.SETTER_CLAUSE, SwiftParserTypes.WILL_SET_CLAUSE, SwiftParserTypes.DID_SET_CLAUSE)).spaceIf(settings.SPACE_BEFORE_METHOD_PARENTHESES)
      .betweenInside(SwiftTokenTypes.EXPRESSIONS, TokenSet.create(PARENTHESIZED_ARGUMENT_LIST), SwiftParserTypes.CALL_EXPRESSION).spaceIf(settings.SPACE_BEFORE_METHOD_CALL_PARENTHESES)
      .before(COMMA).spaceIf(settings.SPACE_BEFORE_COMMA)
      .after(COMMA).spaceIf(settings.SPACE_AFTER_COMMA)
      .before(SEMICOLON).spaceIf(settings.SPACE_BEFORE_SEMICOLON)
      .betweenInside(SwiftParserTypes.IDENTIFIER, ATTRIBUTE_ARGUMENT_CLAUSE, SwiftParserTypes.ATTRIBUTE).spaceIf(settings.SPACE_BEFORE_ANOTATION_PARAMETER_LIST)
      .before(FUNCTION_RESULT).spaceIf(settings.SPACE_AROUND_LAMBDA_ARROW)
      .beforeInside(L_CURLY, SwiftTokenTypes.CONTAINER_DECLARATIONS).lineBreakOrForceSpace(lbClass, settings.SPACE_BEFORE_CLASS_LBRACE)
      .beforeInside(SwiftParserTypes.THROWS_CLAUSE, TokenSet.create(SwiftParserTypes.FUNCTION_DECLARATION, SwiftParserTypes.INITIALIZER_DECLARATION, SwiftParserTypes.CLOSURE_SIGNATURE,
                                                                    SwiftParserTypes.FUNCTION_TYPE_ELEMENT)).spaceIf(true)
      .beforeInside(SwiftParserTypes.CODE_BLOCK,
                            TokenSet.create(FUNCTION_DECLARATION, INITIALIZER_DECLARATION, DEINITIALIZER_DECLARATION, SwiftParserTypes.GETTER_CLAUSE, SwiftParserTypes.SETTER_CLAUSE, SwiftParserTypes.WILL_SET_CLAUSE, SwiftParserTypes.DID_SET_CLAUSE))
        .lineBreakOrForceSpace(lbMethod, settings.SPACE_BEFORE_METHOD_LBRACE)
      .beforeInside(SwiftParserTypes.IMPLICIT_GETTER_CLAUSE, SwiftParserTypes.SUBSCRIPT_DECLARATION).lineBreakOrForceSpace(lbMethod, settings.SPACE_BEFORE_METHOD_LBRACE)
      .beforeInside(SwiftParserTypes.IMPLICIT_GETTER_CLAUSE, PATTERN_INITIALIZER).lineBreakOrForceSpace(lbMethod, settings.SPACE_BEFORE_METHOD_LBRACE)
      .beforeInside(L_CURLY,SwiftParserTypes.OPERATOR_DECLARATION).lineBreakOrForceSpace(lbMethod, settings.SPACE_BEFORE_METHOD_LBRACE)
      .beforeInside(SwiftParserTypes.MODIFIER_BLOCK, SwiftParserTypes.SUBSCRIPT_DECLARATION).lineBreakOrForceSpace(lbMethod, settings.SPACE_BEFORE_METHOD_LBRACE)
      .beforeInside(SwiftParserTypes.MODIFIER_BLOCK, SwiftParserTypes.PATTERN_INITIALIZER).lineBreakOrForceSpace(lbMethod, settings.SPACE_BEFORE_METHOD_LBRACE)
      .beforeInside(SwiftParserTypes.CLOSURE_EXPRESSION, SwiftParserTypes.CALL_EXPRESSION).lineBreakOrForceSpace(lbMethod, settings.SPACE_BEFORE_METHOD_LBRACE)
      .beforeInside(SwiftParserTypes.CODE_BLOCK, IF_STATEMENT).lineBreakOrForceSpace(lbOther, settings.SPACE_BEFORE_IF_LBRACE)
      .beforeInside(SwiftParserTypes.CODE_BLOCK, TokenSet.create(ELSE_CLAUSE, GUARD_STATEMENT)).lineBreakOrForceSpace(lbOther, settings.SPACE_BEFORE_ELSE_LBRACE)
      .beforeInside(SwiftParserTypes.CODE_BLOCK, TokenSet.create(FOR_IN_STATEMENT, FOR_STATEMENT)).lineBreakOrForceSpace(lbOther, settings.SPACE_BEFORE_FOR_LBRACE)
      .beforeInside(SwiftParserTypes.CODE_BLOCK, WHILE_STATEMENT).lineBreakOrForceSpace(lbOther, settings.SPACE_BEFORE_WHILE_LBRACE)
      .beforeInside(SwiftParserTypes.CODE_BLOCK, TokenSet.create(REPEAT_WHILE_STATEMENT, DO_CATCH_STATEMENT)).lineBreakOrForceSpace(lbOther, settings.SPACE_BEFORE_DO_LBRACE)
      .beforeInside(SwiftParserTypes.CODE_BLOCK, CATCH_CLAUSE).lineBreakOrForceSpace(lbOther, settings.SPACE_BEFORE_CATCH_LBRACE)
      .beforeInside(SwiftParserTypes.CATCH_CLAUSE, DO_CATCH_STATEMENT).lineBreakOrForceSpace(settings.CATCH_ON_NEW_LINE, settings.SPACE_BEFORE_CATCH_KEYWORD)
      .beforeInside(L_CURLY, SWITCH_STATEMENT).lineBreakOrForceSpace(lbOther, settings.SPACE_BEFORE_SWITCH_LBRACE)
      .beforeInside(SwiftParserTypes.COLON_OPERATOR, SwiftParserTypes.CONDITIONAL_EXPRESSION).spaceIf(settings.SPACE_BEFORE_COLON)
      .afterInside(SwiftParserTypes.COLON_OPERATOR, SwiftParserTypes.CONDITIONAL_EXPRESSION).spaceIf(settings.SPACE_AFTER_COLON)
      .afterInside(SwiftParserTypes.TRY_OPERATOR, SwiftParserTypes.TRY_EXPRESSION).spaceIf(true)
      .between(SwiftParserTypes.CODE_BLOCK, ELSE_CLAUSE).lineBreakOrForceSpace(mySettings.ELSE_ON_NEW_LINE, mySettings.SPACE_BEFORE_ELSE_KEYWORD)
      .between(SwiftParserTypes.CODE_BLOCK, SwiftParserTypes.WHILE).lineBreakOrForceSpace(mySettings.WHILE_ON_NEW_LINE, mySettings.SPACE_BEFORE_WHILE_KEYWORD)
      .beforeInside(
        TokenSet.create(SwiftParserTypes.FOR_STATEMENT, SwiftParserTypes.FOR_IN_STATEMENT, SwiftParserTypes.WHILE_STATEMENT, SwiftParserTypes.REPEAT_WHILE_STATEMENT, SwiftParserTypes.SWITCH_STATEMENT),
        SwiftParserTypes.LABELED_STATEMENT).spaceIf(true)
      .before(SwiftParserTypes.LABEL_REFERENCE).spaceIf(true)
      .before(SwiftParserTypes.GENERIC_PARAMETER_CLAUSE).none()
      .after(TokenSet.create(
        IMPORT, CLASS, ENUM, STRUCT, EXTENSION, FUNC, TYPEALIAS, ASSOCIATEDTYPE, LET, VAR, CASE, RETURN, WHERE, SwiftParserTypes.WHERE_CLAUSE)).spaceIf(true)
      .after(DEFAULT).none()
      .afterInside(DOT, SwiftParserTypes.IMPLICIT_MEMBER_EXPRESSION).none()
      .aroundInside(DOT, TokenSet.create(SwiftParserTypes.REFERENCE_EXPRESSION, SwiftParserTypes.QUALIFIED_SELF_EXPRESSION)).none()
      .afterInside(IS, SwiftParserTypes.IS_PATTERN).spaceIf(true)
      .aroundInside(AS, SwiftParserTypes.AS_PATTERN).spaceIf(true)
      .afterInside(TokenSet.create(LET, VAR), SwiftParserTypes.VALUE_BINDING_PATTERN).spaceIf(true)
      .betweenInside(SwiftParserTypes.DECLARATION_SPECIFIER, SwiftParserTypes.DECLARATION_SPECIFIER, SwiftParserTypes.ATTRIBUTES).spaceIf(true)
      .beforeInside(SwiftParserTypes.TUPLE_PATTERN, SwiftParserTypes.ENUM_CASE_PATTERN).none()
      .beforeInside(SwiftParserTypes.BRACKET_ARGUMENT_LIST, SwiftParserTypes.SUBSCRIPT_EXPRESSION).none()
      .around(SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE).none()
      .aroundInside(TokenSet.create(LESS, MORE), SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE).none()
      .betweenInside(TokenSet.create(COMMA), TokenSet.create(EXPRESSION, CASE_CONDITION, OPTIONAL_BINDING_VARIABLES, AVAILABILITY_CONDITION), CONDITION_CLAUSE).spaceIf(true)
      .betweenInside(TokenSet.create(IDENTIFIER, L_PAREN, AVAILABILITY_ARGUMENT), TokenSet.create(L_PAREN, AVAILABILITY_ARGUMENT, R_PAREN), AVAILABILITY_CONDITION).none()
      .betweenInside(PLATFORM_NAME, PLATFORM_VERSION, AVAILABILITY_ARGUMENT).spaceIf(true)
      .betweenInside(L_PAREN, AVAILABILITY_ARGUMENT, AVAILABILITY_CONDITION).none()
      .betweenInside(AVAILABILITY_ARGUMENT, R_PAREN, AVAILABILITY_CONDITION).none()
      .beforeInside(SwiftParserTypes.REQUIREMENT_CLAUSE, SwiftParserTypes.EXTENSION_DECLARATION).spaceIf(true)
      .afterInside(WHERE, SwiftParserTypes.REQUIREMENT_CLAUSE).spaceIf(true)
      .betweenInside(SwiftTokenTypes.TYPE_ELEMENTS, TokenSet.create(EQUAL), SwiftParserTypes.SAME_TYPE_REQUIREMENT).spaceIf(mySettings.SPACE_AROUND_EQUALITY_OPERATORS)
      .betweenInside(TokenSet.create(EQUAL), SwiftTokenTypes.TYPE_ELEMENTS, SwiftParserTypes.SAME_TYPE_REQUIREMENT).spaceIf(mySettings.SPACE_AROUND_EQUALITY_OPERATORS)
      .afterInside(TokenSet.create(CASE, WHERE_CLAUSE), CASE_CONDITION).spaceIf(true)
      .around(TokenSet.create(OPERATOR, IN)).spaceIf(true)
      .beforeInside(L_PAREN, TokenSet.create(SwiftParserTypes.DIRECTIVE_CALL, SwiftParserTypes.DIRECTIVE_LANG_VERSION)).spaceIf(mySettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES)
      .afterInside(EXCL, SwiftParserTypes.DIRECTIVE_NEGATION).none()
      .aroundInside(SwiftTokenTypes.COMPILER_CONDITIONS,
                    TokenSet.create(SwiftParserTypes.DIRECTIVE_CONJUNCTION, SwiftParserTypes.DIRECTIVE_DISJUNCTION)).spaceIf(mySettings.SPACE_AROUND_LOGICAL_OPERATORS)
      .aroundInside(TokenSet.create(ARGUMENT_LABEL, L_PAREN, R_PAREN), REFERENCE_EXPRESSION).none()
      .aroundInside(DOT, META_TYPE_ELEMENT).none()
      .aroundInside(SwiftTokenTypes.EXPRESSIONS, SwiftParserTypes.STRING_INTERPOLATION).spaceIf(mySettings.SPACE_WITHIN_PARENTHESES)
      .aroundInside(AND, SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT).spaceIf(true)
      .beforeInside(COLON, SwiftParserTypes.DICTIONARY_ITEM).spaceIf(mySwiftSettings.SPACE_BEFORE_DICTIONARY_LITERAL_COLON)
      .afterInside(COLON, SwiftParserTypes.DICTIONARY_ITEM).spaceIf(mySwiftSettings.SPACE_AFTER_DICTIONARY_LITERAL_COLON)
      .beforeInside(COLON, SwiftParserTypes.ARRAY_DICTIONARY_TYPE_ELEMENT).spaceIf(mySwiftSettings.SPACE_BEFORE_DICTIONARY_TYPE_COLON)
      .afterInside(COLON, SwiftParserTypes.ARRAY_DICTIONARY_TYPE_ELEMENT).spaceIf(mySwiftSettings.SPACE_AFTER_DICTIONARY_TYPE_COLON)
      .before(SwiftTokenTypes.TYPE_ANNOTATIONS).spaceIf(mySwiftSettings.SPACE_BEFORE_TYPE_COLON)
      .afterInside(COLON, SwiftTokenTypes.TYPE_ANNOTATIONS).spaceIf(mySwiftSettings.SPACE_AFTER_TYPE_COLON)
      .beforeInside(COLON, SwiftParserTypes.TUPLE_TYPE_ITEM).spaceIf(mySwiftSettings.SPACE_BEFORE_TYPE_COLON)
      .afterInside(COLON, SwiftParserTypes.TUPLE_TYPE_ITEM).spaceIf(mySwiftSettings.SPACE_AFTER_TYPE_COLON)
      .beforeInside(SwiftParserTypes.REQUIREMENT_CLAUSE,
                    TokenSet.create(SwiftParserTypes.CLASS_DECLARATION, STRUCT_DECLARATION, SwiftParserTypes.ENUM_DECLARATION, FUNCTION_DECLARATION, INITIALIZER_DECLARATION)).spaceIf(true)
      .beforeInside(COMMA, SwiftParserTypes.ATTRIBUTE_ARGUMENT_CLAUSE).spaceIf(false)
      .afterInside(COMMA, SwiftParserTypes.ATTRIBUTE_ARGUMENT_CLAUSE).spaceIf(mySettings.SPACE_AFTER_COMMA)
      .beforeInside(COLON, SwiftParserTypes.ATTRIBUTE_ARGUMENT).spaceIf(false)
      .afterInside(COLON, SwiftParserTypes.ATTRIBUTE_ARGUMENT).spaceIf(mySettings.SPACE_AFTER_COLON)
      .aroundInside(EQUAL, SwiftParserTypes.ATTRIBUTE_ARGUMENT).spaceIf(mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS)
      .beforeInside(ELSE, GUARD_STATEMENT)
      .spacing(1, 1, mySwiftSettings.GUARD_ELSE_ON_NEW_LINE ? 1 : 0, mySettings.KEEP_LINE_BREAKS, 0)
      .beforeInside(COLON, SwiftTokenTypes.PRECEDENVE_GROUP_ATTRIBUTES).none()
      .afterInside(COLON, SwiftTokenTypes.PRECEDENVE_GROUP_ATTRIBUTES).spaceIf(true)
      .aroundInside(IDENTIFIER, SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION).spaceIf(true)
      .beforeInside(COLON, SwiftParserTypes.OPERATOR_DECLARATION).none()
      .afterInside(COLON, SwiftParserTypes.OPERATOR_DECLARATION).spaceIf(true)
      .beforeInside(L_PAREN, SELECTOR_OR_KEYPATH).spaceIf(mySettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES)
      .afterInside(L_PAREN, SELECTOR_OR_KEYPATH).spaceIf(mySettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES)
      .beforeInside(R_PAREN, SELECTOR_OR_KEYPATH).spaceIf(mySettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES)
      .betweenInside(IDENTIFIER_PATTERN, IDENTIFIER_PATTERN, SwiftParserTypes.PARAMETER).spaceIf(true)
    ;
  }

  /**
   * Public entry for the formatter. The result is whatever getBlockSpacing produced, including
   * null. The one change is inside a string interpolation, where line feeds are removed so that
   * formatting never breaks the interpolated expression across lines.
   */
  @Nullable
  public Spacing getSpacing(@NotNull final SwiftCodeBlock parentBlock, @Nullable Block child1, @NotNull Block child2)
  {
    final Spacing spacing = getBlockSpacing(parentBlock, child1, child2);

    // Only a SpacingImpl exposes the min and max space counts needed to rebuild the spacing. Other
    // Spacing implementations are returned unchanged, even inside an interpolation.
    if (parentBlock.getNode() != null && SwiftTreeUtils.isInsideStringInterpolation(parentBlock.getNode()) && spacing instanceof SpacingImpl) {
      return stripLineFeedsFromSpacing((SpacingImpl) spacing);
    }

    return spacing;
  }

  /**
   * Keeps the original minimum and maximum space counts. It sets minimum line feeds to zero, turns
   * keepLineBreaks off and zeroes the remaining counts, so a spacing such as (0, 1, 1 line feed)
   * becomes (0, 1, 0 line feeds) and stays on the current line.
   */
  private static Spacing stripLineFeedsFromSpacing(SpacingImpl spacing) {
    return Spacing.createSpacing(spacing.getMinSpaces(), spacing.getMaxSpaces(), 0, false, 0, 0);
  }

  /**
   * Tries each source in a fixed order and returns the first non-null answer: builder rules, then
   * method-chain special cases, then blank-line rules, then the node cascade. It returns null only
   * when the builder has no rule and a node is missing.
   */
  @Nullable
  private Spacing getBlockSpacing(@NotNull SwiftCodeBlock parentBlock, @Nullable Block child1, @NotNull Block child2)
  {
    // Builder rules take priority, so a setting covered there is never reconsidered by the
    // hand-written checks below.
    Spacing spacing = mySpacingBuilder.getSpacing(parentBlock, child1, child2);
    if (spacing != null)
      return spacing;

    // For a method-chain block these are the call-expression nodes rather than getNode(). child1
    // may be null, and so may left.
    ASTNode left = getBlockNode(child1);
    ASTNode right = getBlockNode(child2);

    // A chained call segment on the right is always glued to the element before it, whatever the
    // settings.
    if (child2 instanceof SwiftMethodChainCallCodeBlock)
      return noSpace();

    // Inside a chain call, only a trailing closure, an argument list and dots are decided here.
    // Any other pair continues to the general rules.
    if (parentBlock instanceof SwiftMethodChainCallCodeBlock)
    {
      // A trailing closure after a chained call is spaced like a method's opening brace.
      if (right.getElementType() == SwiftParserTypes.CLOSURE_EXPRESSION)
        return spaceIf(mySettings.SPACE_BEFORE_METHOD_LBRACE);

      if (right.getElementType() == SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST)
        return spaceIf(mySettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES);

      // getType tolerates a null left node, so a chain block with no left child still reaches the
      // dot check safely.
      if (getType(left) == DOT || right.getElementType() == DOT)
        return noSpace();
    }

    // Parent blocks are not mapped to a call expression, so the parent node is the block's own
    // node.
    ASTNode parentNode = getParentBlockNode(parentBlock);
    if (left != null && right != null && parentNode != null)
    {
      // Blank-line rules between declarations and statements take priority over the plain space or
      // no-space choices of getNodeSpacing.
      spacing = myBlankLinesProcessor.getBlankLines(parentNode, left, right);
      if (spacing != null)
        return spacing;

      return getNodeSpacing(parentNode, left, right);
    }

    return null;
  }

  /**
   * A long if/else cascade on element types in which the first matching branch returns, so the
   * order of branches decides which setting applies. Every path returns a Spacing except the
   * operator delegates, whose null results may pass through.
   */
  @NotNull
  private Spacing getNodeSpacing(@NotNull ASTNode parentNode, @NotNull ASTNode left, @NotNull ASTNode right)
  {
    IElementType leftType = left.getElementType();
    IElementType rightType = right.getElementType();
    IElementType parentType = parentNode.getElementType();

    // After the 'catch' keyword there is always one space. When a tuple pattern follows directly,
    // SPACE_BEFORE_CATCH_PARENTHESES decides instead, for example catch(let e) when it is false.
    if (parentType == SwiftParserTypes.CATCH_CLAUSE && leftType == CATCH)
    {
      if (rightType == SwiftParserTypes.TUPLE_PATTERN)
        return spaceIf(mySettings.SPACE_BEFORE_CATCH_PARENTHESES);

      return space();
    }

    // Keywords followed by a bare condition always get one space, as in 'if x'. A parenthesised
    // condition, whether direct, wrapped in a condition clause, or an opening parenthesis, uses
    // the per-keyword setting: with SPACE_BEFORE_IF_PARENTHESES false, 'if (x)' becomes 'if(x)'.
    if (TokenSet.create(IF, FOR, WHILE, SWITCH).contains(leftType))
    {
      boolean option = true;
      if (rightType == SwiftParserTypes.PARENTHESIZED_EXPRESSION || isConditionClauseWithParenthesizedExpression(right) || rightType == L_PAREN)
      {
        if (leftType == IF) option = mySettings.SPACE_BEFORE_IF_PARENTHESES;
        else if (leftType == FOR) option = mySettings.SPACE_BEFORE_FOR_PARENTHESES;
        else if (leftType == WHILE) option = mySettings.SPACE_BEFORE_WHILE_PARENTHESES;
        else if (leftType == SWITCH) option = mySettings.SPACE_BEFORE_SWITCH_PARENTHESES;
      }

      return spaceIf(option);
    }

    // A variadic '...' stays glued to its type in parameters and tuple types, as in 'Int...'.
    // forceSpaceIf(false) also forbids line breaks at that spot.
    if (parentType == SwiftParserTypes.PARAMETER && leftType == SwiftParserTypes.PARAMETER_TYPE_ANNOTATION && rightType == SwiftParserTypes.ELLIPSIS ||
        parentType == SwiftParserTypes.TUPLE_TYPE_ITEM && SwiftTokenTypes.TYPE_ELEMENTS.contains(leftType) && rightType == SwiftParserTypes.ELLIPSIS)
    {
      return forceSpaceIf(false);
    }

    // A binary-operator node on either side sends the pair to getBinaryOperatorSpace at the end of
    // this method. All other pairs go through the checks below.
    if (leftType != SwiftParserTypes.BINARY_OPERATOR && rightType != SwiftParserTypes.BINARY_OPERATOR)
    {
      // Space before an initializer is decided by its own '=' child. A null next node makes
      // getOperatorEqualSpace find what follows the '='.
      if (rightType == SwiftParserTypes.INITIALIZER)
      {
        return getOperatorEqualSpace(right, right.findChildByType(EQUAL), null);
      }
      else if (leftType == EQUAL && parentType == SwiftParserTypes.INITIALIZER)
      {
        // Inside the initializer, the space after '=' uses the right-hand node as the next node.
        return getOperatorEqualSpace(parentNode, left, right);
      }

      // Ternary '?' handling. The ':' part is covered by the builder rules on COLON_OPERATOR.
      if (parentType == SwiftParserTypes.CONDITIONAL_EXPRESSION)
      {
        if (leftType == QUESTION_OPERATOR)
        {
          // After '?', a space is forced when the operand is an implicit member or prefix
          // expression, for example 'c ? .a : -1'. Otherwise SPACE_AFTER_QUEST applies.
          return spaceIf(rightType == SwiftParserTypes.IMPLICIT_MEMBER_EXPRESSION || rightType == SwiftParserTypes.PREFIX_EXPRESSION || mySettings.SPACE_AFTER_QUEST);
        }
        else if (rightType == QUESTION_OPERATOR)
        {
          // A space always goes before the ternary '?', with no setting consulted.
          return space();
        }
      }

      // The arrow '->' can arrive as two tokens. The space before '-' and after '>' both follow
      // SPACE_AROUND_LAMBDA_ARROW, and getNextType or getPrevType skip whitespace so that 'a  ->'
      // is still recognised.
      if ((parentType == SwiftParserTypes.FUNCTION_RESULT || parentType == SwiftParserTypes.FUNCTION_TYPE_ELEMENT) &&
               ((rightType == MINUS && getNextType(right) == MORE) || (leftType == MORE && getPrevType(left) == MINUS)))
      {
        // arrow written as MINUS MORE
        return spaceIf(mySettings.SPACE_AROUND_LAMBDA_ARROW);
      }
      else if ((leftType == L_BRAKET && rightType == R_BRAKET))
      {
        // An empty pair of brackets, as in '[]', is always closed up.
        return noSpace();
      }
      else if (leftType != L_BRAKET && rightType != R_BRAKET)
      {
        // A parenthesis pair is matched against its parent and grandparent to pick the matching
        // 'within parentheses' setting. If no context matches, control falls through to the checks
        // after this block rather than returning.
        if ((leftType == L_PAREN || rightType == R_PAREN))
        {
          // Empty parentheses, as in 'f()', use the separate 'within empty' settings only for
          // calls and parameter clauses.
          boolean empty = leftType == L_PAREN && rightType == R_PAREN;
          ASTNode parent2 = parentNode.getTreeParent();
          IElementType parent2Type = getType(parent2);

          if (parent2Type == SwiftParserTypes.CALL_EXPRESSION)
            return spaceIf(empty ? mySettings.SPACE_WITHIN_EMPTY_METHOD_CALL_PARENTHESES : mySettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES);
          else if (parentType == SwiftParserTypes.PARAMETER_CLAUSE || parentType == SwiftParserTypes.TUPLE_TYPE_ELEMENT)
            return spaceIf(empty ? mySettings.SPACE_WITHIN_EMPTY_METHOD_PARENTHESES : mySettings.SPACE_WITHIN_METHOD_PARENTHESES);
          else if (parentType == SwiftParserTypes.TUPLE_PATTERN && parent2Type == SwiftParserTypes.CATCH_CLAUSE)
            return spaceIf(mySettings.SPACE_WITHIN_CATCH_PARENTHESES);
          else if (parent2Type == SwiftParserTypes.PARENTHESIZED_EXPRESSION)
          {
            // For a parenthesised condition, an EXPRESSION_CONDITION wrapper is skipped. This lets
            // an if or while statement be found one level higher as parent4, while repeat-while
            // and switch are matched at parent3.
            ASTNode parent3 = parent2.getTreeParent();
            IElementType parent3Type = getType(parent3); //e.g. in if;
            if (parent3Type == SwiftParserTypes.EXPRESSION_CONDITION)
            {
              parent3 = parent3.getTreeParent();
              parent3Type = getType(parent3);
            }

            // The null guard keeps getType from being called on the parent of a missing node. With
            // no parent3, parent4Type is null and the plain parentheses setting is used.
            IElementType parent4Type = parent3Type != null ? getType(parent3.getTreeParent()) : null;
            if (parent4Type == SwiftParserTypes.IF_STATEMENT)
              return spaceIf(mySettings.SPACE_WITHIN_IF_PARENTHESES);
            else if (parent4Type == SwiftParserTypes.WHILE_STATEMENT || parent3Type == SwiftParserTypes.REPEAT_WHILE_STATEMENT)
              return spaceIf(mySettings.SPACE_WITHIN_WHILE_PARENTHESES);
            else if (parent3Type == SwiftParserTypes.SWITCH_STATEMENT)
              return spaceIf(mySettings.SPACE_WITHIN_SWITCH_PARENTHESES);
            else
              return spaceIf(mySettings.SPACE_WITHIN_PARENTHESES);
          }
          else if (parentType == SwiftParserTypes.TUPLE_PATTERN)
            return spaceIf(mySettings.SPACE_WITHIN_PARENTHESES);
          else if (parentType == SwiftParserTypes.FOR_STATEMENT)
            return spaceIf(mySettings.SPACE_WITHIN_FOR_PARENTHESES);
          else if (parentType == ATTRIBUTE_ARGUMENT_CLAUSE)
            return spaceIf(mySettings.SPACE_WITHIN_ANNOTATION_PARENTHESES);
          else if (parentType == SwiftParserTypes.DIRECTIVE_LANG_VERSION ||
                   parentType == SwiftParserTypes.DIRECTIVE_CALL)
            return spaceIf(mySettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES);
          else if (parentType == SwiftParserTypes.DIRECTIVE_PARENTHESIZED_CONDITION)
            return spaceIf(mySettings.SPACE_WITHIN_PARENTHESES);
        }

        // 'is' and 'as' operators always get one space on both sides, whatever the operator
        // settings.
        if (leftType == SwiftParserTypes.IS_OPERATOR || leftType == SwiftParserTypes.AS_OPERATOR ||
            rightType == SwiftParserTypes.IS_OPERATOR || rightType == SwiftParserTypes.AS_OPERATOR)
        {
          return space();
        }
        else if (parentType == SwiftParserTypes.RAW_VALUE_ASSIGNMENT && leftType == EQUAL)
        {
          //enum E { case x = -1
          return spaceIf(rightType == SwiftParserTypes.PREFIX_EXPRESSION || mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
        }
        else if (rightType == SwiftParserTypes.RAW_VALUE_ASSIGNMENT)
        {
          // findChildOfType searches all descendants. A negative raw value such as '= -1'
          // therefore forces the space before the assignment even when
          // SPACE_AROUND_ASSIGNMENT_OPERATORS is off.
          boolean hasPrefix = PsiTreeUtil.findChildOfType(right.getPsi(), SwiftPrefixExpression.class) != null;
          return spaceIf(hasPrefix || mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
        }
        else if (leftType == ATTRIBUTES && left.findChildByType(SwiftParserTypes.DECLARATION_SPECIFIER) != null)
        {
          // Attributes that contain declaration specifiers are followed by a line break when
          // MODIFIER_LIST_WRAP is set, and by one space otherwise.
          return mySettings.MODIFIER_LIST_WRAP ? lineBreakPreservingDeclarationBlankLines() : space();
        }
        else if ((leftType == L_CURLY && !SwiftTreeUtils.isTrailingComment(right)) || rightType == R_CURLY)
        {
          // Inside braces a space is used only when SPACE_WITHIN_BRACES is on and the braces are
          // not empty: '{}' gets no space, while '{ x }' keeps one.
          boolean space = (leftType != L_CURLY || rightType != R_CURLY) && mySettings.SPACE_WITHIN_BRACES;

          boolean containsComment = PsiTreeUtil.findChildOfType(parentNode.getPsi(), PsiComment.class) != null;
          // A short-form modifier block with no comments, under end-of-line method brace style, is
          // kept on one line. forceSpaceIf also drops any existing line breaks there.
          if (!containsComment && !isWrapLineBreak(mySettings.METHOD_BRACE_STYLE) && SwiftTreeUtils.isShortFormModifierBlock(parentNode))
            return forceSpaceIf(space);

          boolean keepBlockInSingleLine;
          boolean isDeclaration;
          // How single-line blocks are decided. Operator declarations stay on one line only if
          // their source text has no newline. Container declarations always break. If/else blocks
          // follow the whole chain. Everything else asks the helper.
          if (parentType == SwiftParserTypes.OPERATOR_DECLARATION)
          {
            keepBlockInSingleLine = !parentNode.getText().contains("\n");
            isDeclaration = true;
          }
          else if (SwiftTokenTypes.CONTAINER_DECLARATIONS.contains(parentType))
          {
            keepBlockInSingleLine = false;
            isDeclaration = true;
          }
          else if (FormatterUtil.isOneOf(parentNode.getTreeParent(), IF_STATEMENT, ELSE_CLAUSE))
          {
            keepBlockInSingleLine = keepIfOrElseInSingleLine(parentNode.getTreeParent());
            isDeclaration = false;
          }
          else
          {
            keepBlockInSingleLine = myHelper.keepBlockInSingleLine(parentNode);
            isDeclaration = false;
          }

          // A closure signature right after '{' stays on the brace line unless
          // CLOSURE_SIGNATURE_ON_NEXT_LINE_IF_MULTILINE is set. Before '}', the before-right-brace
          // blank-line limit applies. Elsewhere the declaration or code limit applies.
          if (!keepBlockInSingleLine && (rightType != SwiftParserTypes.CLOSURE_SIGNATURE || mySwiftSettings.CLOSURE_SIGNATURE_ON_NEXT_LINE_IF_MULTILINE))
          {
            return rightType == R_CURLY ?
                   lineBreakPreservingBeforeBraceBlankLines() :
                   isDeclaration ? lineBreakPreservingDeclarationBlankLines() : lineBreakPreservingCodeBlankLines();
          }
          else
          {
            return spaceIf(space);
          }
        }
        else if (leftType == SwiftParserTypes.CLOSURE_SIGNATURE)
        {
          // Reached only when the brace branch above did not match, so the right side is never '}'
          // here. The closure body either stays on one line or starts on a new line.
          assert rightType != R_CURLY;
          return myHelper.keepBlockInSingleLine(parentNode) ? space() : lineBreakPreservingCodeBlankLines();
        }
        else if (leftType == SEMICOLON)
        {
          // After ';' inside a multi-line code block or closure the next statement goes on a new
          // line. Single-line blocks and other parents use SPACE_AFTER_SEMICOLON.
          return (parentType == SwiftParserTypes.CODE_BLOCK || parentType == SwiftParserTypes.CLOSURE_EXPRESSION) && !myHelper.keepBlockInSingleLine(parentNode) ?
                        lineBreakPreservingCodeBlankLines() : spaceIf(mySettings.SPACE_AFTER_SEMICOLON);
        }
        else if (leftType == ELSE && rightType == IF_STATEMENT)
        {
          // 'else if' is joined with exactly one space when SPECIAL_ELSE_IF_TREATMENT is on. It is
          // also joined when simple blocks may stay on one line and every block of the chain fits.
          // Otherwise the inner 'if' goes on its own line.
          return mySettings.SPECIAL_ELSE_IF_TREATMENT ? forceSpaceIf(true) :
                 (mySettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE && keepIfOrElseInSingleLine(right)) ? forceSpaceIf(true) :
                 lineBreakPreservingCodeBlankLines();
        }
        else if (parentType == TYPE_ASSIGNMENT && leftType == EQUAL)
        {
          // The space after '=' in a type assignment follows the assignment-operator setting.
          return spaceIf(mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
        }
        else if ((parentType == SwiftParserTypes.TYPE_ALIAS_DECLARATION || parentType == SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION || parentType == SwiftParserTypes.DEPRECATED_TYPE_ALIAS_DECLARATION) &&
                 rightType == TYPE_ASSIGNMENT)
        {
          // The space before a typealias or associatedtype '=' clause follows the same
          // assignment-operator setting.
          return spaceIf(mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
        }
        else if ((leftType == SwiftParserTypes.GENERIC_PARAMETER || rightType == SwiftParserTypes.GENERIC_PARAMETER))
        {
          // Generic parameters are glued to their neighbours. The one exception is a parameter
          // followed by a requirement clause, which gets a space.
          return spaceIf(leftType == SwiftParserTypes.GENERIC_PARAMETER && rightType == SwiftParserTypes.REQUIREMENT_CLAUSE);
        }
        else if (leftType == COLON)
        {
          // After a ':' a space is used only in argument, inheritance, conformance and dictionary
          // contexts. Every other colon reaching this point is closed up.
          return spaceIf(parentType == SwiftParserTypes.ARGUMENT ||
                         parentType == SwiftParserTypes.TYPE_INHERITANCE_CLAUSE ||
                         parentType == SwiftParserTypes.CONFORMANCE_REQUIREMENT ||
                         parentType == SwiftParserTypes.DICTIONARY_ITEM);
        }
        else if (rightType == SwiftParserTypes.TYPE_INHERITANCE_CLAUSE || rightType == COLON)
        {
          // No space ever goes before an inheritance clause or a colon that reached this point, as
          // in 'class A: B'.
          return noSpace();
        }
        else if (SwiftTokenTypes.MODIFIERS.contains( leftType) || SwiftTokenTypes.MODIFIERS.contains( rightType))
        {
          // Modifiers inside a short-form block share one line. It uses a plain space when
          // comments exist or braces wrap, and a forced space otherwise. In long form each
          // modifier goes on its own line.
          if (SwiftTreeUtils.isShortFormModifierBlock(parentNode))
          {
            boolean containsComment = PsiTreeUtil.findChildOfType(parentNode.getPsi(), PsiComment.class) != null;
            return containsComment || isWrapLineBreak(mySettings.METHOD_BRACE_STYLE) ? space() : forceSpaceIf(true);
          }
          else
          {
            return lineBreakPreservingCodeBlankLines();
          }
        }
        else if (leftType == PROTOCOL)
        {
          // The 'protocol' keyword gets a space unless it appears inside a protocol composition
          // type.
          return spaceIf(parentType != SwiftParserTypes.PROTOCOL_COMPOSITION_TYPE_ELEMENT);
        }
        else if ((rightType == EXCL || rightType == QUESTION_MARK) &&
                 (parentType == SwiftParserTypes.OPTIONAL_TYPE_ELEMENT || parentType == SwiftParserTypes.IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT || parentType == SwiftParserTypes.INITIALIZER_DECLARATION))
        {
          // Optional markers are glued to what they modify, as in 'Int?', 'String!' or 'init?'.
          return noSpace();
        }
        else if (SwiftTokenTypes.DIRECTIVE_FLAGS.contains(rightType))
        {
          // Directive flags always get exactly one space before them, and no line break.
          return forceSpaceIf(true);
        }
        else
        {
          // Fallback: any whitespace and line breaks already present are kept, with no minimum.
          // The blank-line limit uses the declaration setting at file or container level and the
          // code setting elsewhere.
          boolean inDeclaration = parentType instanceof SwiftFileElementType || SwiftTokenTypes.CONTAINER_DECLARATIONS.contains(parentType);
          return Spacing.createSpacing(0, Integer.MAX_VALUE, 0, true, inDeclaration ? mySettings.KEEP_BLANK_LINES_IN_DECLARATIONS : mySettings.KEEP_BLANK_LINES_IN_CODE);
        }
      }
      else if (parentType == SwiftParserTypes.ARRAY_DICTIONARY_EXPRESSION && ((leftType == L_BRAKET && rightType == COLON) || (leftType == COLON && rightType == R_BRAKET)))
      {
        // The empty dictionary literal '[:]' is always closed up.
        return noSpace();
      }
      else
      {
        // The space just inside brackets uses the array-initializer setting for collection
        // literals and SPACE_WITHIN_BRACKETS elsewhere.
        return spaceIf(parentType == SwiftParserTypes.ARRAY_DICTIONARY_EXPRESSION ? mySettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES : mySettings.SPACE_WITHIN_BRACKETS);
      }
    }
    else
    {
      return getBinaryOperatorSpace(left, right);
    }
  }

  /**
   * Checks whether every code block of the whole if-else chain containing the given node can be kept on a single line.
   *
   * @param node an IF_STATEMENT or ELSE_CLAUSE node
   */
  private boolean keepIfOrElseInSingleLine(ASTNode node)
  {
    // Starting from an else clause, it first steps to the if statement that owns it.
    if (node.getElementType() == ELSE_CLAUSE)
      node = node.getTreeParent();
    assert node.getElementType() == IF_STATEMENT;

    // Climbs while the node is the 'if' of an enclosing else clause, so the walk below always
    // starts from the outermost if of the chain.
    while (SwiftTreeUtils.isParents(node, true, ELSE_CLAUSE, IF_STATEMENT))
      node = node.getTreeParent().getTreeParent();

    // Walks down the chain. For 'if a {} else if b {} else {}', the last child of the last child
    // leads from the outer if to the inner if, and then to the final else code block. Any false
    // stops the walk.
    while (node.getElementType() == IF_STATEMENT)
    {
      ASTNode codeBlock = node.findChildByType(SwiftParserTypes.CODE_BLOCK);
      // An if statement without a code block is treated as fitting on one line.
      if (codeBlock == null)
        return true;

      if (!myHelper.keepBlockInSingleLine(codeBlock)) return false;
      node = node.getLastChildNode().getLastChildNode();
    }

    // The loop ends on whatever follows the last if. Only a trailing else code block still needs
    // the single-line check, and any other node passes.
    return node.getElementType() != SwiftParserTypes.CODE_BLOCK || myHelper.keepBlockInSingleLine(node);
  }

  /**
   * Detects 'if (x)' parsed as a condition clause whose first expression condition is a
   * parenthesised expression. This lets the per-keyword parenthesis setting apply. getType makes a
   * missing first child return false.
   */
  private static boolean isConditionClauseWithParenthesizedExpression(ASTNode node)
  {
    if (node.getElementType() != CONDITION_CLAUSE) return false;
    ASTNode firstChildNode = node.getFirstChildNode();
    return getType(firstChildNode) == EXPRESSION_CONDITION && getType(firstChildNode.getFirstChildNode()) == PARENTHESIZED_EXPRESSION;
  }

  /**
   * A method-chain block is checked before the general Swift block, so it is reported by its
   * call-expression node. Blocks that are not Swift blocks, and null, give null.
   */
  @Nullable
  public static ASTNode getBlockNode(@Nullable Block block)
  {
    if (block instanceof SwiftMethodChainCodeBlock)
      return ((SwiftMethodChainCodeBlock) block).getCallExpressionNode();

    if (block instanceof SwiftCodeBlock)
      return ((SwiftCodeBlock) block).getNode();

    return null;
  }

  /**
   * Unlike getBlockNode, this does no chain mapping. Any Swift block yields its own node.
   */
  @Nullable
  public static ASTNode getParentBlockNode(@Nullable Block block)
  {
    if (block instanceof SwiftCodeBlock)
      return ((SwiftCodeBlock) block).getNode();

    return null;
  }

  /**
   * Decides the space on one side of a binary operator node. It looks past the operator to the
   * operand on the far side to tell unary from binary use. With no operator sign child it returns
   * null and leaves the choice to the caller.
   */
  @Nullable
  private Spacing getBinaryOperatorSpace(@NotNull ASTNode node1, @NotNull ASTNode node2)
  {
    ASTNode bNode = node1.getElementType() == SwiftParserTypes.BINARY_OPERATOR ? node1 : node2;
    ASTNode operator = bNode.findChildByType(OPERATOR_SIGN);
    if (operator == null) return null;

    // The trimmed sign text is the key for choosing which operator setting applies.
    String sign = operator.getText().trim();

    IElementType prevType;
    IElementType nextType;
    // When the operator is on the left, its previous sibling is the left operand. When it is on
    // the right, its next sibling is the right operand. Whitespace is skipped in both cases.
    if (node1.getElementType() == SwiftParserTypes.BINARY_OPERATOR)
    {
      prevType = getPrevType(node1);
      nextType = node2.getElementType();
    }
    else
    {
      prevType = node1.getElementType();
      nextType = getNextType(node2);
    }
    //differ unary from binary operators like unary -, +, *
    boolean noForceSpace = prevType != SwiftParserTypes.POSTFIX_EXPRESSION && nextType != SwiftParserTypes.IMPLICIT_MEMBER_EXPRESSION && nextType != SwiftParserTypes.PREFIX_EXPRESSION;
    // The default of true gives one space for unary cases and for signs not in any list below,
    // such as custom operators.
    boolean option = true;
    if (noForceSpace)
    {
      // '~=' is grouped with the assignment operators here. The bitwise '&' is checked last,
      // separately from '|' and '^', but uses the same setting.
      if (ArrayUtil.contains(sign, "=", "+=", "-=", "*=", "/=", "%=", "<<=", ">>=", "&=", "|=", "^=", "~="))
        option = mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS;
      else if (ArrayUtil.contains(sign, "&&", "||"))
        option = mySettings.SPACE_AROUND_LOGICAL_OPERATORS;
      else if (ArrayUtil.contains(sign, "==", "!="))
        option = mySettings.SPACE_AROUND_EQUALITY_OPERATORS;
      else if (ArrayUtil.contains(sign, "<", ">", "<=", ">="))
        option = mySettings.SPACE_AROUND_RELATIONAL_OPERATORS;
      else if (ArrayUtil.contains(sign, "|", "^"))
        option = mySettings.SPACE_AROUND_BITWISE_OPERATORS;
      else if (ArrayUtil.contains(sign, "*", "/", "%"))
        option = mySettings.SPACE_AROUND_MULTIPLICATIVE_OPERATORS;
      else if (ArrayUtil.contains(sign, "<<", ">>"))
        option = mySettings.SPACE_AROUND_SHIFT_OPERATORS;
      else if (ArrayUtil.contains(sign, "...", "..<"))
        option = mySwiftSettings.SPACE_AROUND_RANGE_OPERATORS;
      else if (ArrayUtil.contains(sign, "+", "-"))
        option = mySettings.SPACE_AROUND_ADDITIVE_OPERATORS;
      else if ("&".equals(sign))
        option = mySettings.SPACE_AROUND_BITWISE_OPERATORS;
    }
    // For example, 'a + b' with SPACE_AROUND_ADDITIVE_OPERATORS off becomes 'a+b'. A next type of
    // PREFIX_EXPRESSION, as in 'a + -b', keeps the space.
    return spaceIf(option);
  }

  /**
   * Decides the space around an initializer '='. It returns null when the '=', the node after it,
   * or the node before the initializer cannot be found.
   */
  @Nullable
  private Spacing getOperatorEqualSpace(@NotNull ASTNode initializer, @Nullable ASTNode equal, @Nullable ASTNode nextNode)
  {
    if (equal == null) return null;
    IElementType nextType = nextNode == null ? getNextType(equal) : nextNode.getElementType();
    if (nextType == null) return null;

    IElementType prevType = getPrevType(initializer);
    if (prevType == null) return null;

    //differ unary from binary operators like unary -, +, *
    boolean option = true;
    // Like the binary case, a space is forced when '=' is followed by an implicit member or prefix
    // expression, or preceded by a postfix expression.
    if (prevType != SwiftParserTypes.POSTFIX_EXPRESSION && nextType != SwiftParserTypes.IMPLICIT_MEMBER_EXPRESSION && nextType != SwiftParserTypes.PREFIX_EXPRESSION)
      option = mySettings.SPACE_AROUND_ASSIGNMENT_OPERATORS;

    // When the setting removes the space after a type annotation, a space is still kept if the
    // last visible leaf before the initializer is '?'. So 'var x: Int? = nil' stays spaced while
    // 'var x: Int=0' loses it.
    if (!option && (SwiftTokenTypes.TYPE_ANNOTATIONS.contains(prevType) || prevType == TYPE_ANNOTATED_PATTERN))
    {
      PsiElement prevElement = PsiTreeUtil.prevVisibleLeaf(initializer.getPsi());
      option = getType(prevElement) == QUESTION_MARK;
    }

    return spaceIf(option);
  }

  /**
   * Skips whitespace siblings to the right. It returns null at the end of the sibling list.
   */
  @Nullable private static IElementType getNextType(@NotNull ASTNode node)
  {
    ASTNode nextNode = node.getTreeNext();
    while (SwiftTokenTypes.WHITESPACES.contains(getType(nextNode)))
      nextNode = nextNode.getTreeNext();

    return getType(nextNode);
  }

  /**
   * Skips whitespace siblings to the left. It returns null at the start of the sibling list.
   */
  @Nullable private static IElementType getPrevType(@NotNull ASTNode node)
  {
    ASTNode prevNode = node.getTreePrev();
    while (SwiftTokenTypes.WHITESPACES.contains(getType(prevNode)))
      prevNode = prevNode.getTreePrev();

    return getType(prevNode);
  }

  /**
   * Null-safe element type of an AST node, so sibling and parent lookups can be compared directly
   * without null checks.
   */
  @Contract("null->null; !null->!null")
  private static IElementType getType(@Nullable ASTNode node)
  {
    return node == null ? null : node.getElementType();
  }

  /**
   * Null-safe element type of a PSI element, read through its AST node.
   */
  @Contract("null->null; !null->!null")
  private static IElementType getType(PsiElement element)
  {
    return element != null ? element.getNode().getElementType() : null;
  }

  /**
   * Any brace style other than end-of-line counts as a line break, including next-line and
   * next-line-if-wrapped.
   */
  private static boolean isWrapLineBreak(int style)
  {
    return style > CommonCodeStyleSettings.END_OF_LINE;
  }

  /**
   * Forces at least one line feed and allows up to one space, keeping existing breaks and blank
   * lines up to the code limit.
   */
  @NotNull
  private Spacing lineBreakPreservingCodeBlankLines()
  {
    return Spacing.createSpacing(0, 1, 1, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
  }

  /**
   * Same line break as above, but capped by the declaration blank-line limit.
   */
  @NotNull
  private Spacing lineBreakPreservingDeclarationBlankLines()
  {
    return Spacing.createSpacing(0, 1, 1, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_DECLARATIONS);
  }

  /**
   * Used before '}'. It caps blank lines with KEEP_BLANK_LINES_BEFORE_RBRACE.
   */
  @NotNull
  private Spacing lineBreakPreservingBeforeBraceBlankLines()
  {
    return Spacing.createSpacing(0, 1, 1, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_BEFORE_RBRACE);
  }

  /**
   * Chooses between exactly one space and none. Both keep existing line breaks when
   * KEEP_LINE_BREAKS allows.
   */
  private Spacing spaceIf(boolean isSpace)
  {
    return isSpace ? space() : noSpace();
  }

  private Spacing space()
  {
    // Exactly one space, no forced line feed. Existing breaks survive subject to the settings.
    return Spacing.createSpacing(1, 1, 0, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
  }

  private Spacing noSpace()
  {
    // Zero spaces, but an existing line break can still be kept, unlike forceSpaceIf(false).
    return Spacing.createSpacing(0, 0, 0, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
  }

  /**
   * Exactly one space or none, with line breaks and blank lines discarded. The pair is always
   * joined on one line.
   */
  private static Spacing forceSpaceIf(boolean isSpace)
  {
    int count = (isSpace ? 1 : 0);
    return Spacing.createSpacing(count, count, 0, false, 0);
  }

}
