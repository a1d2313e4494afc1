/*
 * Helper predicates and combinators that the generated SwiftParser calls while it builds the tree
 * through a PsiBuilder. Line-break and whitespace tests look back over raw tokens before the
 * current one. Lookahead checks set a marker, scan balanced brackets and then roll back, so they
 * consume nothing. Per-builder state is kept in builder user data: a stack of closure-allowed
 * flags, a stack of pattern counters, a stack of conditional-compilation results and one
 * multiline-tag flag. The stacks must be pushed and popped in matching pairs by the grammar.
 * Context checks walk the ErrorState frame chain, matching grammar rule names, to learn where in
 * the grammar the parser currently is.
 */
package com.jetbrains.swift.parser;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiBuilderUtil;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.resolve.FileContextUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeArgumentDescription;
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeDescription;
import com.jetbrains.swift.codeinsight.attributes.SwiftBuiltInAttributes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.types.SwiftContext;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

import static com.jetbrains.swift.SwiftLanguageBundle.message;

/**
 * Util class for Swift parser
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class SwiftParserUtil extends GeneratedParserUtilBase {

  // Stack of closure-allowed flags kept in builder user data; doWithClosureAllowed and
  // doWithClosureDeprioritized push onto it and pop in a finally block, and isClosureAllowed reads
  // the top.
  private static final Key<ArrayDeque<Boolean>> CLOSURE_CHECKER = Key.create("Closure tail checker");
  // A single flag rather than a stack: the set and reset methods overwrite it, and
  // isMultilineParametersTagPresent reads it, storing FALSE on first use.
  private static final Key<Boolean> MULTILINE_PARAMETERS_TAG_CHECKER = Key.create("Multiline parameters tag checker");
  // One counter per active doCountingPatterns or doWithoutCountingPatterns call; incPatternCount
  // adds one to the innermost counter only.
  private static final Key<ArrayDeque<Integer>> PATTERN_CHECKER = Key.create("pattern count checker");
  // Results of enclosing conditional-compilation directives, newest first: TRUE or FALSE when a
  // version condition was evaluated, null when the result is unknown.
  private static final Key<Deque<Boolean>> COND_COMPILATION_CHECKER = Key.create("Conditional compilation checker");

  // Matches a whitespace-free condition such as swift(>=5.7) or compiler(<6.0.1). Group 1 is the
  // kind, group 2 the comparison and group 3 the major number. Groups 4 and 5 hold the minor and
  // bugfix parts with their leading dot, and any further parts are matched but ignored. For
  // swift(>=5.7), group 4 is ".7" and group 5 is null.
  private final static Pattern LANG_VERSION =
    Pattern.compile("(swift|compiler)\\((>=|<)(\\d+)(\\.\\d+)?(\\.\\d+)?(\\.\\d+)*\\)");

  // Maps each closing token to its opening token; MORE and LESS are included so nested generic
  // angle brackets must balance as well.
  private final static Map<IElementType, IElementType> GENERIC_ARGUMENT_PARENTH_BALANCE =
      Map.of(SwiftParserTypes.R_PAREN, SwiftParserTypes.L_PAREN,
             SwiftParserTypes.R_CURLY, SwiftParserTypes.L_CURLY,
             SwiftParserTypes.R_BRACKET, SwiftParserTypes.L_BRACKET,
             SwiftParserTypes.MORE, SwiftParserTypes.LESS);

  // Leaves out the angle brackets, so < and > inside a closure body count as ordinary tokens while
  // braces are balanced.
  private final static Map<IElementType, IElementType> CLOSURE_PARENTH_BALANCE =
      Map.of(SwiftParserTypes.R_PAREN, SwiftParserTypes.L_PAREN,
             SwiftParserTypes.R_CURLY, SwiftParserTypes.L_CURLY,
             SwiftParserTypes.R_BRACKET, SwiftParserTypes.L_BRACKET);
  // A token from this set right after the balanced closing curly shows that the braces form a
  // closure that the expression continues past, for example by a comma, a call chain, a cast or a
  // following code block.
  private final static TokenSet TOKENS_AFTER_TRAILING_CLOSURE = TokenSet.create(SwiftParserTypes.COMMA, SwiftParserTypes.L_CURLY,
                                                                            SwiftParserTypes.DOT,
                                                                            SwiftParserTypes.EXCL,
                                                                            SwiftParserTypes.QUESTION_MARK,
                                                                            SwiftParserTypes.OPERATOR_HEAD,
                                                                            SwiftParserTypes.AS, SwiftParserTypes.IS,
                                                                            SwiftParserTypes.L_PAREN,
                                                                            SwiftParserTypes.COND_IF,
                                                                            SwiftParserTypes.L_BRACKET);

  @SuppressWarnings("unused")
  public static final WhitespacesAndCommentsBinder TRAILING_COMMENTS_BINDER =
      WhitespacesBinders.trailingCommentsBinder(SwiftTokenTypes.COMMENTS);

  // Returns false only when the end rule already matches at the start, so an empty list fails the
  // calling rule; in every other case it returns true. A failed item is reported as an error.
  // Recovery then either finds the start of a new item, which restarts the loop, or stops at a
  // delimiter, a line feed or the end.
  public static boolean parseDelimiterSeparatedList(@NotNull PsiBuilder builder, int level,
                                                    @NotNull Parser end,
                                                    @NotNull Parser item) {
    if (!notRule(builder, level, end)) return false;
    while (!peekRule(builder, level, end)) {
      if (!report_error_(builder, item.parse(builder, level)) && recoverDelimiterSeparatedList(builder, level, end, item)) continue;
      if (builder.eof() || peekRule(builder, level, end)) return true;
      // parseDelimiter returns false only at eof; a missing delimiter is reported but still lets
      // the loop continue with the next item.
      if (!parseDelimiter(builder, level)) return true;
    }
    return true;
  }

  // Skips tokens until the next item can start; gives up at a delimiter, a line feed or the end of the list.
  private static boolean recoverDelimiterSeparatedList(@NotNull PsiBuilder builder, int level,
                                                       @NotNull Parser end,
                                                       @NotNull Parser item) {
    // The do-while always skips at least one token, so an item that failed without consuming
    // anything cannot keep the loop in place. It returns true once the item rule would match at
    // the new position.
    do {
      builder.advanceLexer();
      if (builder.eof() || builder.getTokenType() == SwiftParserTypes.SEMICOLON || isLineFeed(builder, level)) return false;
      if (!notRule(builder, level, end)) return false;
    }
    while(notRule(builder, level, item));
    return true;
  }

  // The _NOT_ section rolls back whatever the rule consumed, so this is a pure lookahead that
  // succeeds when the end rule does not match.
  private static boolean notRule(@NotNull PsiBuilder builder, int level, @NotNull Parser end) {
    Marker m = enter_section_(builder, level, _NOT_);
    boolean r = !end.parse(builder, level + 1);
    exit_section_(builder, level, m, r, false, null);
    return r;
  }

  // The _AND_ section rolls back as well, so the end rule is only tested and never consumed.
  private static boolean peekRule(@NotNull PsiBuilder builder, int level, @NotNull Parser end) {
    Marker m = enter_section_(builder, level, _AND_);
    boolean r = end.parse(builder, level);
    exit_section_(builder, level, m, r, false, null);
    return r;
  }

  // A semicolon is consumed; otherwise a preceding line break counts as the delimiter. With
  // neither present, an error is reported but the result stays true, so false means only end of
  // input.
  public static boolean parseDelimiter(@NotNull PsiBuilder builder, int level) {
    if (builder.getTokenType() == SwiftParserTypes.SEMICOLON) {
      builder.advanceLexer();
      return true;
    }
    if (builder.eof()) return false;
    if (!isLineFeed(builder, level)) builder.error(message("delimiter.expected"));
    return true;
  }

  // Accepts and consumes a single token whose text starts or ends with the given marker text, so
  // such a token can stand where an identifier is expected.
  public static boolean dummyIdentifier(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    String tokenText = builder.getTokenText();
    if (tokenText != null && (tokenText.endsWith("IntellijIdeaRulezzz") || tokenText.startsWith("IntellijIdeaRulezzz"))) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  public static boolean isLineFeed(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (builder.eof()) return true;

    int steps = 0;

    while (builder.rawLookup(steps - 1) == TokenType.WHITE_SPACE
           || builder.rawLookup(steps - 1) == SwiftParserTypes.BLOCK_COMMENT
           || builder.rawLookup(steps - 1) == SwiftParserTypes.EOL_COMMENT_BEGIN) {
      steps--;
    }

    if (builder.rawLookup(steps - 1) == null) return true;
    
    int start = builder.rawTokenTypeStart(steps);
    int end = builder.getCurrentOffset();
    CharSequence originalText = builder.getOriginalText();

    return StringUtil.contains(originalText, start, end, '\n');
  }

  // Reports an error and fails when a line break precedes the current token, for places where the
  // construct must continue on the same line.
  public static boolean isNotLineFeedWithError(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (isLineFeed(builder, level)) {
      builder.error(message("line.feed.not.allowed"));
      return false;
    }
    return true;
  }

  // Always returns true and only reports an error when no line break precedes the token; at eof
  // nothing is reported.
  public static boolean isLineFeedWithError(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (eof(builder, level)) {
      return true;
    }
    if (!isLineFeed(builder, level)) builder.error(message("line.feed.expected"));
    return true;
  }

  // Looks only at the single raw token right before the current one, so a line comment directly
  // before it does not count.
  public static boolean isWhiteSpace(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    return builder.eof() || builder.rawLookup(-1) == TokenType.WHITE_SPACE || builder.rawLookup(-1) == SwiftParserTypes.BLOCK_COMMENT;
  }

  // Both this method and isWhiteSpace return true at eof.
  public static boolean isNotWhiteSpace(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (builder.eof()) return true;

    return !isWhiteSpace(builder, level);
  }

  // An opening bracket or a comma, semicolon or colon right before the token counts as space on
  // the left. For "(-x" at "-", the previous raw token is L_PAREN, so the result is true.
  public static boolean isWhiteSpaceLeft(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (builder.eof()) return true;

    IElementType prev = builder.rawLookup(-1);
    return prev == null || prev == TokenType.WHITE_SPACE || prev == SwiftParserTypes.BLOCK_COMMENT || prev == SwiftParserTypes.L_PAREN
           || prev == SwiftParserTypes.L_BRACKET || prev == SwiftParserTypes.L_CURLY
           || prev == SwiftParserTypes.COMMA || prev == SwiftParserTypes.SEMICOLON || prev == SwiftParserTypes.COLON;
  }

  // Space before the current token counts. A closing bracket, comma, semicolon, colon or dot as
  // the current token also counts as space. For "a!)" checked at ")", the result is true.
  public static boolean isWhiteSpaceRight(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (builder.eof()) return true;

    IElementType prev = builder.rawLookup(-1);
    if (prev == TokenType.WHITE_SPACE || prev == SwiftParserTypes.BLOCK_COMMENT) return true;

    IElementType next = builder.getTokenType();
    return next == SwiftParserTypes.R_PAREN || next == SwiftParserTypes.R_BRACKET || next == SwiftParserTypes.R_CURLY
           || next == SwiftParserTypes.COMMA || next == SwiftParserTypes.SEMICOLON || next == SwiftParserTypes.COLON
           || next == SwiftParserTypes.DOT;
  }

  // At eof this returns true, unlike the plain negation, which would give false.
  public static boolean isNotWhiteSpaceLeft(@NotNull PsiBuilder builder, int level) {
    if (builder.eof()) return true;

    return !isWhiteSpaceLeft(builder, level);
  }

  // At eof isWhiteSpaceRight is true, so this returns false there.
  public static boolean isNotWhiteSpaceRight(@NotNull PsiBuilder builder, int level) {
    return !isWhiteSpaceRight(builder, level);
  }

  // These version gates ignore the builder and ask only the global compiler setting.
  @SuppressWarnings("unused")
  public static boolean isSwift56(@NotNull PsiBuilder builder, int level) {
    return SwiftCompilerSettings.isCompilerVersion(5, 6);
  }

  @SuppressWarnings("unused")
  public static boolean isSwift57(@NotNull PsiBuilder builder, int level) {
    return SwiftCompilerSettings.isCompilerVersion(5, 7);
  }

  @SuppressWarnings("unused")
  public static boolean isSwift6(@NotNull PsiBuilder builder, int level) {
    return SwiftCompilerSettings.isCompilerVersion(6, 0);
  }

  // Always succeeds, so a grammar rule can use it as a step that only records an error at the
  // current position.
  public static boolean printError(@NotNull PsiBuilder builder, int level, @PropertyKey(resourceBundle =
                                     "messages.SwiftLanguageBundle") String messageKey) {
    builder.error(message(messageKey));
    return true;
  }

  // Always succeeds; when the rule fails, an error with the given message is placed at the current
  // position instead.
  public static boolean parseOrError(@NotNull PsiBuilder builder, int level, @NotNull Parser rule,
                                     @PropertyKey(resourceBundle = "messages.SwiftLanguageBundle") String messageKey) {
    if (!rule.parse(builder, level)) {
      builder.error(message(messageKey));
    }
    return true;
  }

  public static boolean parseUnclosedRegex(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    return SwiftRegexParsingUtilKt.parseUnclosedRegex(builder);
  }

  // Text the rule parses successfully is wrapped as an error element with the message. When the
  // rule fails, the marker is rolled back, undoing anything the rule consumed.
  public static boolean parseAsError(@NotNull PsiBuilder builder, int level, @NotNull Parser rule,
                                     @PropertyKey(resourceBundle = "messages.SwiftLanguageBundle") String messageKey) {
    Marker marker = builder.mark();
    boolean result = rule.parse(builder, level);
    if (result) {
      marker.error(message(messageKey));
    }
    else {
      marker.rollbackTo();
    }
    return result;
  }

  /**
   * Stack of "closure allowed" flags, created on first use with TRUE at the bottom.
   */
  @NotNull
  private static ArrayDeque<Boolean> getClosureChecker(@NotNull PsiBuilder builder) {
    ArrayDeque<Boolean> data = builder.getUserData(CLOSURE_CHECKER);
    if (data == null) {
      builder.putUserData(CLOSURE_CHECKER, (data = new ArrayDeque<>()));
      data.push(Boolean.TRUE);
    }
    return data;
  }

  // Reads the shared flag and stores FALSE on first use, so an unset flag means the tag is absent.
  public static boolean isMultilineParametersTagPresent(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    Boolean data = builder.getUserData(MULTILINE_PARAMETERS_TAG_CHECKER);
    if (data == null) {
      builder.putUserData(MULTILINE_PARAMETERS_TAG_CHECKER, (data = Boolean.FALSE));
    }
    return data;
  }

  // Pushes FALSE for the duration of the rule. The finally block pops it even if parsing throws,
  // keeping the stack balanced for outer rules.
  public static boolean doWithClosureDeprioritized(@NotNull PsiBuilder builder, int level, @NotNull Parser p) {
    try {
      getClosureChecker(builder).push(Boolean.FALSE);
      return p.parse(builder, level);
    }
    finally {
      finishBlock(builder);
    }
  }

  // Same pairing as doWithClosureDeprioritized but with TRUE, so nested rules may again take
  // braces as closures.
  public static boolean doWithClosureAllowed(@NotNull PsiBuilder builder, int level, @NotNull Parser p) {
    try {
      getClosureChecker(builder).push(Boolean.TRUE);
      return p.parse(builder, level);
    }
    finally {
      finishBlock(builder);
    }
  }

  public static boolean setMultilineParametersTagPresent(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    builder.putUserData(MULTILINE_PARAMETERS_TAG_CHECKER, Boolean.TRUE);
    return true;
  }

  public static boolean resetMultilineParametersTagPresent(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    builder.putUserData(MULTILINE_PARAMETERS_TAG_CHECKER, Boolean.FALSE);
    return true;
  }

  // Because every push is paired with this pop, the bottom TRUE from getClosureChecker stays in
  // place and peek never sees an empty stack.
  private static void finishBlock(@NotNull PsiBuilder builder) {
    getClosureChecker(builder).pop();
  }

  // When the top flag is TRUE, a closure is always allowed. Otherwise a closure is allowed only
  // when "{" is not followed by a line break and the balanced braces are followed by a token from
  // TOKENS_AFTER_TRAILING_CLOSURE. For "if list.contains { $0 > 1 } {" the closing brace is
  // followed by "{", so the first braces are taken as a closure.
  @SuppressWarnings("unused")
  public static boolean isClosureAllowed(@NotNull PsiBuilder builder, int level) {
    Boolean value = Objects.requireNonNull(getClosureChecker(builder).peek());
    if (value) return true;
    if (builder.getTokenType() != SwiftParserTypes.L_CURLY) {
      // type checker wants closure to start with left curly
      // the problem will be highlighted later
      return false;
    }

    // The marker only peeks one token past the curly; rollbackTo restores the position before any
    // further checks.
    Marker marker = builder.mark();
    builder.advanceLexer();
    boolean isLineFeed = isLineFeed(builder, level);
    marker.rollbackTo();

    // return false to prevent expression parsing from parsing `if (expr) { <code-block> }`
    // the problem will be highlighted later
    if (isLineFeed) {
      return false;
    }

    return checkCommaOrCallChainOrCodeBlockExistsAfterClosure(builder);
  }

  // Passes no extra per-token action, so only brackets take part in the balance.
  private static boolean checkCommaOrCallChainOrCodeBlockExistsAfterClosure(@NotNull PsiBuilder builder) {
    return checkParenthBalance(builder, SwiftParserTypes.L_CURLY, CLOSURE_PARENTH_BALANCE,
                               null,
                               (b) -> TOKENS_AFTER_TRAILING_CLOSURE.contains(b.getTokenType()));
  }

  // True unless the most recently completed element is a literal expression, so braces right after
  // a literal are not taken as its trailing closure.
  @SuppressWarnings("unused")
  public static boolean no_closure_tail_after_literal(@NotNull PsiBuilder builder, int level) {
    LighterASTNode marker = builder.getLatestDoneMarker();
    return marker == null || marker.getTokenType() != SwiftParserTypes.LITERAL_EXPRESSION;
  }

  // Starting at "<", checks that brackets and angle brackets balance and that a suitable token
  // follows, deciding whether the "<" opens generic arguments. All scanning is rolled back.
  public static boolean checkParenthBalanceAndTailForGenericArgs(@NotNull PsiBuilder builder, int level) {
    return checkParenthBalance(builder, SwiftParserTypes.LESS,
                        GENERIC_ARGUMENT_PARENTH_BALANCE, 
                        (b, token) -> {
                          // Called after a minus has been consumed; when a greater-than follows,
                          // as in an arrow, it is consumed too, so "Array<(Int) -> Void>" does not
                          // close the angle bracket early.
                          if (token == SwiftParserTypes.MINUS && b.getTokenType() == SwiftParserTypes.MORE) {
                            b.advanceLexer();
                          }
                        },
                        b -> {
                          if (b.eof()) return false;

                          // Whitespace followed by an operator after the closing ">" points to a
                          // comparison rather than generic arguments.
                          if (SwiftParser.ws(b, level + 1) && SwiftParser.op_char(b, level + 1)) return false;

                          IElementType tokenType = b.getTokenType();
                          // Only a bracket, "?", "!" or "." may follow the generic arguments, as
                          // in "Foo<Int>.self" or "Foo<Int>(x)".
                          if (tokenType != SwiftParserTypes.L_PAREN && tokenType != SwiftParserTypes.R_PAREN &&
                              tokenType != SwiftParserTypes.L_BRACKET && tokenType != SwiftParserTypes.R_BRACKET && 
                              tokenType != SwiftParserTypes.L_CURLY && tokenType != SwiftParserTypes.R_CURLY && 
                              tokenType != SwiftParserTypes.QUESTION_MARK && tokenType != SwiftParserTypes.EXCL && 
                              tokenType != SwiftParserTypes.DOT) {
                            return false;
                          }
                          return true;
                        });
  }

  // Fails at once unless the current token is firstParenth. Otherwise it consumes tokens, pushing
  // openers (map values) and popping on closers (map keys). A closer that does not match the top
  // of the stack gives false. Other tokens go to additionalActions. The result is true only when
  // the stack empties before eof and the condition then holds at that position. The finally
  // rollback means nothing is consumed in any case.
  public static boolean checkParenthBalance(@NotNull PsiBuilder builder, @NotNull IElementType firstParenth,
                                            @NotNull Map<IElementType, IElementType> parenthPairs,
                                            @Nullable BiConsumer<? super PsiBuilder, ? super IElementType> additionalActions,
                                            @NotNull Condition<? super PsiBuilder> condition) {
    if (builder.getTokenType() != firstParenth) {
      return false;
    }

    Marker marker = builder.mark();
    try {
      Deque<IElementType> stack = new ArrayDeque<>();

      stack.push(builder.getTokenType());
      builder.advanceLexer();
      while (!stack.isEmpty() && !builder.eof()) {
        IElementType token = builder.getTokenType();
        builder.advanceLexer();

        if (parenthPairs.containsValue(token)) {
          stack.push(token);
        }
        else if (parenthPairs.containsKey(token)) {
          // The loop runs only while the stack is non-empty, so this pop always has an element.
          if (stack.pop() != parenthPairs.get(token)) {
            return false;
          }
        }
        else if (additionalActions != null) {
          additionalActions.accept(builder, token);
        }
      }
      
      return stack.isEmpty() && condition.value(builder);
    } finally {
      marker.rollbackTo();
    }
  }

  // The name must lex as exactly one IDENTIFIER token. A backtick on either side additionally
  // requires backticks on both sides around at least one character, so "`a`" passes and "``"
  // fails.
  public static boolean isCorrectIdentifier(@NotNull String name) {
    Lexer lexer = SwiftParserDefinition.getLexer();
    lexer.start(name);
    if (lexer.getTokenType() != SwiftParserTypes.IDENTIFIER) return false;
    lexer.advance();
    if (lexer.getTokenType() != null) return false;
    if ((name.startsWith("`") || name.endsWith("`")) == false) return true;
    return name.startsWith("`") && name.endsWith("`") && name.length() > 2;
  }

  // Wraps exactly one token in a "statement expected" error so the parser can move past it; it
  // fails only at eof.
  public static boolean consumeOneToken(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (builder.eof()) {
      return false;
    }
    Marker mark = builder.mark();
    builder.advanceLexer();
    mark.error(message("statement.expected"));
    return true;
  }

  // The attributes stay parsed, and an empty error marker placed right after them reports that a
  // declaration was expected.
  public static boolean consumeAttributes(@NotNull PsiBuilder builder, int level, @NotNull Parser attributesParser) {
    if (builder.eof()) {
      return false;
    }
    if (attributesParser.parse(builder, level)) {
      Marker mark = builder.mark();
      mark.error(message("declaration.expected"));
      return true;
    }
    return false;
  }
  
  // Only tests the current identifier's text against the built-in list; nothing is consumed.
  public static boolean isBuiltInAttribute(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (builder.getTokenType() != SwiftParserTypes.IDENTIFIER) {
      return false;
    }
    String identifier = builder.getTokenText();
    return identifier != null && SwiftBuiltInAttributes.contains(identifier);
  }

  // Entry point: adapts the builder for the generated parser and runs the file rule at level 1
  // inside a collapse section. The section is closed as the root element with TRUE_CONDITION as
  // its eat-more condition before the light tree is returned.
  public static FlyweightCapableTreeStructure<LighterASTNode> parse(@NotNull PsiBuilder builder, IElementType root) {
    SwiftParser parser = new SwiftParser();
    builder = adapt_builder_(root, builder, parser, SwiftParser.EXTENDS_SETS_);
    Marker marker = enter_section_(builder, 0, _COLLAPSE_, null);
    boolean result = SwiftParser.file(builder, 1);
    exit_section_(builder, 0, marker, root, result, true, TRUE_CONDITION);
    return builder.getLightTree();
  }

  // Succeeds unless the binary expression containing the current rule sits directly in an
  // "<expression>" frame whose parent is an "<expression pattern>" frame. The frame names are the
  // grammar's rule names as recorded in ErrorState.
  public static boolean checkNotInExpressionPattern(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    final ErrorState errorState = ErrorState.get(builder);

    Frame binaryFrame = findTopMostBinaryExpression(errorState.currentFrame);
    if (binaryFrame == null) return true;

    Frame expression = binaryFrame.parentFrame;
    if (expression == null || !nameEquals(expression, "<expression>")) return true;

    return expression.parentFrame == null || !nameEquals(expression.parentFrame, "<expression pattern>");
  }
  
  private static boolean nameEquals(@Nullable Frame frame, @NonNls @NotNull String name) {
    return frame != null && name.equals(frame.name);
  }
  
  // Searches all ancestor frames, starting above the current one, for any of the three binding or
  // for-in pattern rules.
  public static boolean checkIsInsideValueBinding(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    final ErrorState errorState = ErrorState.get(builder);
    return findParent(errorState.currentFrame, "<value binding pattern>") != null ||
           findParent(errorState.currentFrame, "<try await for in pattern>") != null ||
           findParent(errorState.currentFrame, "<plain for in pattern>") != null;
  }

  // Decides whether an "as" operator belongs to a pattern. The containing binary expression must
  // lie within exactly "<expression>", then "<expression pattern>", then "<pattern>". The
  // pattern's parent must then be a case, catch or tuple pattern item, an unnamed frame inside a
  // condition clause, or an unnamed frame inside another pattern.
  @SuppressWarnings("unused")
  public static boolean isAsOperatorInPattern(@NotNull PsiBuilder builder, int level) {
    final ErrorState errorState = ErrorState.get(builder);

    Frame frame = findTopMostBinaryExpression(errorState.currentFrame);
    assert frame != null : "'as' operator can appear only inside binary expression";

    Frame patternFrame = getSuperParent(frame, "<expression>", "<expression pattern>", "<pattern>");
    if (patternFrame == null) return false;

    Frame parent = patternFrame.parentFrame;
    if (parent == null) return false;
    
    if (nameEquals(parent, "<case item>")) return true;
    if (nameEquals(parent, "<catch item>")) return true;
    if (nameEquals(parent, "<tuple pattern item>")) return true;
    if (getSuperParent(patternFrame, null, "<condition>", "<condition clause>") != null) return true;
    if (getSuperParent(patternFrame, null, "<pattern>") != null) return true;
    
    return false;
  }

  // Starts from the parent, so the given frame itself is never returned.
  @Nullable
  private static Frame findParent(@NotNull final Frame frame, @NonNls @NotNull String frameName) {
    Frame current = frame.parentFrame;
    while (current != null) {
      if (nameEquals(current, frameName)) return current;
      current = current.parentFrame;
    }
    return null;
  }

  // Climbs through unnamed frames and as, is and binary expression frames. It stops at the first
  // other parent: under "<expression>" it returns the last frame climbed. A try or complex
  // operator expression is returned itself. For a binary operator prefix it returns the frame two
  // levels above it. Any other parent, or a missing one, throws IncorrectOperationException.
  @SuppressWarnings("UnusedReturnValue")
  @Nullable
  private static Frame findTopMostBinaryExpression(@NotNull Frame frame) {
    while (true) {
      Frame parent = frame.parentFrame;
      if (parent == null) throw new IncorrectOperationException("null parent");

      if (parent.name == null ||
          nameEquals(parent, "<as operator>") ||
          nameEquals(parent, "<as expression>") ||
          nameEquals(parent, "<binary expression>") ||
          nameEquals(parent, "<is expression>") ) {

        frame = parent;
        continue;
      }
      
      if (nameEquals(parent, "<expression>")) return frame;
      if (nameEquals(parent, "<try expression>")) return parent;
      if (nameEquals(parent, "<complex operator expression>")) return parent;
      if (nameEquals(parent, "<binary operator prefix>")) {
        Frame c = parent;
        c = c.parentFrame;
        c = c.parentFrame;
        return c;
      }
      
      throw new IncorrectOperationException("Unknown parent: " + parent.name);
    }
  }

  // Moves up one frame per name, and each frame's name must equal that entry exactly; a null entry
  // matches only an unnamed frame. It returns the last frame reached, or the given frame for an
  // empty sequence.
  @Nullable
  private static Frame getSuperParent(@NotNull final Frame frame, @NonNls final String ... parentSequence) {
    Frame parentFrame = frame;
    for(String parent : parentSequence) {
      parentFrame = parentFrame.parentFrame;
      if (parentFrame == null) return null;
      if (!Objects.equals(parentFrame.name, parent)) return null;
    }
    return parentFrame;
  }

  // Gives the rule its own counter starting at 0. The result is true only if the rule parsed and
  // incPatternCount ran at least once at this level. Counts from nested counting scopes stay in
  // their own counters.
  public static boolean doCountingPatterns(@NotNull PsiBuilder builder, int level, @NotNull Parser parser) {
    getPatternChecker(builder).push(0);
    boolean parsed = parser.parse(builder, level + 1);

    Integer patternCount = getPatternChecker(builder).pop();
    return parsed && patternCount > 0;
  }

  // Pushes a fresh counter only to shield an enclosing doCountingPatterns from patterns parsed
  // here; the count is discarded.
  public static boolean doWithoutCountingPatterns(@NotNull PsiBuilder builder, int level, @NotNull Parser parser) {
    getPatternChecker(builder).push(0);
    boolean parsed = parser.parse(builder, level + 1);

    getPatternChecker(builder).pop();
    return parsed;
  }

  // Does nothing outside any counting scope, and always succeeds.
  public static boolean incPatternCount(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    ArrayDeque<Integer> checker = getPatternChecker(builder);
    if (!checker.isEmpty()) {
      checker.push(checker.pop() + 1);
    }
    return true;
  }

  @NotNull
  private static ArrayDeque<Integer> getPatternChecker(@NotNull PsiBuilder builder) {
    ArrayDeque<Integer> data = builder.getUserData(PATTERN_CHECKER);
    if (data == null) {
      builder.putUserData(PATTERN_CHECKER, (data = new ArrayDeque<>()));
    }
    return data;
  }

  // getFirst reads the most recently pushed result, so a directive must have been checked first;
  // getFirst throws on an empty deque. A null (unknown) result counts as parse, like TRUE.
  @SuppressWarnings("unused")
  public static boolean shouldConditionallyParse(@NotNull PsiBuilder builder, int level) {
    Deque<Boolean> checker = getConditionalCompilationChecker(builder);
    return Boolean.FALSE != checker.getFirst();
  }

  // Removes the result pushed by checkDirectiveCondition when the directive block ends.
  public static boolean popConditionallyParse(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    getConditionalCompilationChecker(builder).pop();
    return true;
  }

  // Inverts the current result for the next branch; null stays null, so a branch whose condition
  // is unknown is parsed on both sides.
  public static boolean flipConditionallyParse(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    Deque<Boolean> checker = getConditionalCompilationChecker(builder);
    Boolean current = checker.pop();
    if (current != null) {
      current = !current;
    }
    checker.push(current);
    return true;
  }

  // Always returns true and pushes exactly one result. The latest completed element's text is
  // stripped of whitespace, and outer parentheses and leading "!" are peeled off, each "!"
  // flipping the result. For "!(swift(>=5.9))" the inverted inner text is "swift(>=5.9)". Anything
  // that is not a version condition pushes null.
  public static boolean checkDirectiveCondition(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    Deque<Boolean> checker = getConditionalCompilationChecker(builder);
    LighterASTNode astNode = builder.getLatestDoneMarker();
    if (astNode != null) {
      String value = astNode.toString().replaceAll("\\s+", "");
      int start = 0;
      int finish = value.length();

      boolean invertResult = false;
      while (start < finish) {
        if ('(' == value.charAt(start) && ')' == value.charAt(finish - 1)) {
          start++;
          finish--;
        }
        else if ('!' == value.charAt(start)) {
          start++;
          invertResult = !invertResult;
        }
        else break;
      }

      Matcher matcher = LANG_VERSION.matcher(value.substring(start, finish));
      if (matcher.matches()) {
        // compiler(...) is compared with the compiler version, swift(...) with the containing
        // file's Swift version; without a file the version stays null and the result is unknown.
        PsiFile file = builder.getUserData(FileContextUtil.CONTAINING_FILE_KEY);
        try {
          String kind = matcher.group(1);
          String comparison = matcher.group(2);
          int major = Integer.parseInt(matcher.group(3));
          int minor = parseMinorVersion(matcher.group(4));
          int bugfix = parseMinorVersion(matcher.group(5));
          Version version;
          if ("compiler".equals(kind)) {
            version = SwiftCompilerSettings.getCompilerVersion();
          }
          else if (file != null) {
            version = SwiftCompilerSettings.getSwiftVersion(SwiftContext.of(file));
          }
          else {
            version = null;
          }
          if (version != null) {
            // "<" is handled as the negation of ">=". For swift(<5.7) with version 5.6: 5.6 is not
            // at least 5.7, giving false, and the inversion gives true.
            if (!">=".equals(comparison)) {
              invertResult = !invertResult;
            }

            boolean result = version.isOrGreaterThan(major, minor, bugfix);
            if (invertResult) {
              result = !result;
            }
            
            checker.push(result);
            return true;
          }
        }
        catch (NumberFormatException ignored) {
        }
      }
    }
    checker.push(null);
    return true;
  }

  // Drops the leading dot captured by the pattern, so ".7" gives 7; a missing part gives 0.
  public static int parseMinorVersion(String minorString) {
    return minorString == null ? 0 : Integer.parseInt(minorString.substring(1));
  }

  @NotNull
  private static Deque<Boolean> getConditionalCompilationChecker(@NotNull PsiBuilder builder) {
    Deque<Boolean> deque = builder.getUserData(COND_COMPILATION_CHECKER);
    if (deque == null) {
      // A LinkedList is used because the unknown result is pushed as null, and ArrayDeque rejects
      // null elements.
      builder.putUserData(COND_COMPILATION_CHECKER, (deque = new LinkedList<>()));
    }
    return deque;
  }

  @SuppressWarnings("UnusedReturnValue")
  public static boolean anyToken(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (builder.eof()) return false;
    builder.advanceLexer();
    return true;
  }

  // Succeeds when PsiBuilderUtil collapses the braced block into a LAZY_CODE_BLOCK element.
  public static boolean parseBlockLazy(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    return PsiBuilderUtil.parseBlockLazy(builder, SwiftParserTypes.L_CURLY, SwiftParserTypes.R_CURLY, SwiftParserTypes.LAZY_CODE_BLOCK) != null;
  }

  // Without a leading attribute the type is parsed as usual. Otherwise the attributes and the type
  // are parsed under one marker, and a failed type also rolls back the attributes. On success the
  // inner type marker is dropped and the outer marker is finished with the same element type, so
  // the attributes become part of that type element.
  @SuppressWarnings({"unused"})
  public static boolean parseTypeElementWithAttributes(@NotNull PsiBuilder builder, int level, @NotNull Parser p) {
    
    if (!isTypeAttributeStart(builder)){
      return p.parse(builder, level + 1);
    }
    Marker marker = builder.mark();
    
    // type attributes
    SwiftParser.type_attributes(builder, level + 1);
    
    boolean parsed = p.parse(builder, level + 1);
    if (!parsed){
      marker.rollbackTo();
      return false;
    }
    LighterASTNode latestDoneMarker = builder.getLatestDoneMarker();
    assert latestDoneMarker != null;
    
    IElementType tokenType = latestDoneMarker.getTokenType();
    
    ((Marker) latestDoneMarker).drop();
    marker.done(tokenType);
    
    return true;
  }
  
  // True only for a built-in attribute that has arguments which are not optional.
  public static boolean attributeNeedsParentheses(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    if (builder.getTokenType() != SwiftParserTypes.IDENTIFIER) return false;
    String identifierText = builder.getTokenText();
    if (identifierText == null) return false;
    
    SwiftAttributeDescription attribute = SwiftBuiltInAttributes.findAttribute(identifierText);
    if (attribute == null) return false;
    
    SwiftAttributeArgumentDescription arguments = attribute.getArguments();
    if (arguments == null) return false;
    
    return !attribute.getArguments().isOptional();
  }

  // A type attribute starts with "@" or with the identifier __owned or __shared; nothing is
  // consumed.
  public static boolean isTypeAttributeStart(@NotNull PsiBuilder builder) {
    IElementType tokenType = builder.getTokenType();
    if (SwiftParserTypes.IDENTIFIER.equals(tokenType)) {
      String identifierText = builder.getTokenText();
      return "__owned".equals(identifierText) || "__shared".equals(identifierText);
    }
    return SwiftParserTypes.AT.equals(tokenType);
  }

  // Scans ahead from the current token, tracking brackets, and always rolls back. It returns at
  // the first "in": true only if every bracket opened since the start is closed again. A closer
  // without a matching opener, such as the "}" ending an enclosing closure, gives false, as does
  // eof. For "x, y in" the result is true, while for "(a in" it is false.
  public static boolean checkInKeywordExistsFast(@NotNull PsiBuilder builder, @SuppressWarnings("unused") int level) {
    Marker marker = builder.mark();
    try {
      Deque<IElementType> parenthStack = new ArrayDeque<>();
      while (!builder.eof()) {
        IElementType token = builder.getTokenType();
        builder.advanceLexer();
        if (token == SwiftParserTypes.IN) {
          return parenthStack.isEmpty();
        }
        else if (token == SwiftParserTypes.L_PAREN || token == SwiftParserTypes.L_BRACKET || token == SwiftParserTypes.L_CURLY) {
          parenthStack.push(token);
        }
        else if (token == SwiftParserTypes.R_PAREN) {
          if (parenthStack.isEmpty() || parenthStack.pop() != SwiftParserTypes.L_PAREN) {
            return false;
          }
        }
        else if (token == SwiftParserTypes.R_BRACKET) {
          if (parenthStack.isEmpty() || parenthStack.pop() != SwiftParserTypes.L_BRACKET) {
            return false;
          }
        }
        else if (token == SwiftParserTypes.R_CURLY) {
          if (parenthStack.isEmpty() || parenthStack.pop() != SwiftParserTypes.L_CURLY) {
            return false;
          }
        }
      }
      return false;
    }
    finally {
      marker.rollbackTo();
    }
  }
}
