// Hand-written parser for Swift, in the form Grammar-Kit gives its generated parsers: static rule
// methods taking (PsiBuilder, level), sections through GeneratedParserUtilBase, and the external
// hooks of SwiftParserUtil. It builds the element types of SwiftParserTypes.
package com.jetbrains.swift.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.Map;
import java.util.Set;

import static com.intellij.lang.parser.GeneratedParserUtilBase.*;
import static com.jetbrains.swift.SwiftParserTypes.*;
import static com.jetbrains.swift.parser.SwiftParserUtil.*;

/**
 * Builds the PSI tree for Swift source through PsiBuilder. parseLight opens one root section, and
 * parse_root_ picks a start rule from the requested root type: a lazy block, a statement, an
 * expression, a type, a pattern, a comment or the whole file. The rule methods then descend
 * recursively, each taking the builder and a nesting level that recursion_guard_ checks. Most
 * rules first look ahead with nextTokenIs, lookAhead or a marker they roll back, and only then
 * consume tokens and close a marker with an element type. Once its first token has matched, a rule
 * usually reports missing pieces as errors and goes on instead of failing. All state lives in the
 * builder and in the SwiftParserUtil hooks (closure mode, the state behind
 * shouldConditionallyParse, the doc-comment parameters flag), so every probe marker must be rolled
 * back before the real parse runs.
 */
@SuppressWarnings({"SimplifiableIfStatement", "UnusedAssignment", "unused"})
public class SwiftParser implements PsiParser, LightPsiParser {

  // Runs the light parse, then returns the finished tree; getTreeBuilt is only valid after
  // parseLight has closed its root marker.
  public ASTNode parse(IElementType t, PsiBuilder b) {
    parseLight(t, b);
    return b.getTreeBuilt();
  }

  public void parseLight(IElementType t, PsiBuilder b) {
    boolean r;
    // adapt_builder_ returns a wrapped builder that knows EXTENDS_SETS_; b is reassigned so that
    // every rule below works on that wrapper, not on the builder passed in.
    b = adapt_builder_(t, b, this, EXTENDS_SETS_);
    // The root section has no type of its own; t is applied only at exit, and TRUE_CONDITION as
    // the eat-more predicate lets the util take any tokens the root rule left, so the root node
    // spans the whole input.
    Marker m = enter_section_(b, 0, _COLLAPSE_, null);
    r = parse_root_(t, b);
    exit_section_(b, 0, m, t, r, true, TRUE_CONDITION);
  }

  // The instance form starts the level at 0, so the recursion guard counts from zero on each
  // parse.
  protected boolean parse_root_(IElementType t, PsiBuilder b) {
    return parse_root_(t, b, 0);
  }

  // Each branch parses the text as the rule whose node the root stands for; any type not listed,
  // the file type among them, falls through to file.
  static boolean parse_root_(IElementType t, PsiBuilder b, int l) {
    boolean r;
    // The content rule is used instead of code_block because the root marker is itself the block
    // node; code_block would nest a second CODE_BLOCK inside it.
    if (t == LAZY_CODE_BLOCK) {
      r = lazy_code_block_content(b, l + 1);
    }
    else if (t == CODE_BLOCK) {
      r = code_block(b, l + 1);
    }
    else if (t == STATEMENT) {
      r = statement(b, l + 1);
    }
    else if (t == EXPRESSION) {
      r = expression(b, l + 1);
    }
    else if (t == LITERAL_EXPRESSION) {
      r = literal_expression(b, l + 1);
    }
    else if (t == CLOSURE_EXPRESSION) {
      r = closure_expression(b, l + 1);
    }
    else if (t == FUNCTION_DECLARATION || t == INITIALIZER_DECLARATION || t == ENUM_CASE_CLAUSE
             || t == VARIABLE_DECLARATION || t == SUBSCRIPT_DECLARATION || t == TYPE_ALIAS_DECLARATION) {
      // The six declaration types share declaration, which picks the kind from the leading keyword
      // rather than from t.
      r = declaration(b, l + 1);
    }
    else if (t == PARAMETER) {
      r = parameter(b, l + 1);
    }
    else if (t == PARAMETER_CLAUSE) {
      r = parameter_clause(b, l + 1);
    }
    else if (t == INITIALIZER) {
      r = initializer(b, l + 1);
    }
    else if (t == TYPE_ELEMENT) {
      r = type_element(b, l + 1);
    }
    else if (t == TYPE_FRAGMENT) {
      r = type_fragment(b, l + 1);
    }
    else if (t == PATTERN) {
      r = pattern(b, l + 1);
    }
    else if (t == EOL_COMMENT) {
      r = eol_comment(b, l + 1);
    }
    else if (t == BLOCK_COMMENT) {
      r = block_comment(b, l + 1);
    }
    else {
      r = file(b, l + 1);
    }
    return r;
  }

  // Groups of element types that the adapted builder treats as kinds of one another: type
  // elements, patterns, conditions, switch labels, parameter clauses, precedence-group parts,
  // requirements, directive conditions, enum cases, expressions, and a last group that joins
  // statements, declarations and expressions. A type may sit in more than one group, as every
  // expression type does in the last two, so a new element type belongs in each group that
  // contains its base type.
  public static final TokenSet[] EXTENDS_SETS_ = new TokenSet[] {
    create_token_set_(ANY_TYPE_ELEMENT, ARRAY_DICTIONARY_TYPE_ELEMENT, ELLIPSIS_TYPE_ELEMENT, EMPTY_TYPE_ELEMENT,
                      FUNCTION_TYPE_ELEMENT, IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT, INOUT_ISOLATED_TYPE_ELEMENT,
                      META_TYPE_ELEMENT, OPTIONAL_TYPE_ELEMENT, PLACEHOLDER_TYPE_ELEMENT, PROTOCOL_COMPOSITION_TYPE_ELEMENT,
                      REFERENCE_TYPE_ELEMENT, SOME_TYPE_ELEMENT, TUPLE_TYPE_ELEMENT, TYPE_ELEMENT),
    create_token_set_(AS_PATTERN, EMPTY_PATTERN, ENUM_CASE_PATTERN, EXPRESSION_PATTERN, IDENTIFIER_PATTERN, IS_PATTERN,
                      OPTIONAL_PATTERN, PATTERN, TUPLE_PATTERN, TYPE_ANNOTATED_PATTERN, VALUE_BINDING_PATTERN,
                      WILDCARD_PATTERN),
    create_token_set_(AVAILABILITY_CONDITION, CASE_CONDITION, CONDITION, EXPRESSION_CONDITION, OPTIONAL_BINDING_VARIABLE),
    create_token_set_(CASE_LABEL, DEFAULT_LABEL, SWITCH_LABEL),
    create_token_set_(CLOSURE_PARAMETER_CLAUSE, PARAMETER_CLAUSE),
    create_token_set_(PRECEDENCE_GROUP_ASSIGNMENT, PRECEDENCE_GROUP_ASSOCIATIVITY, PRECEDENCE_GROUP_ATTRIBUTE,
                      PRECEDENCE_GROUP_RELATION),
    create_token_set_(CONFORMANCE_REQUIREMENT, REQUIREMENT, SAME_TYPE_REQUIREMENT),
    create_token_set_(DIRECTIVE_BOOLEAN, DIRECTIVE_CALL, DIRECTIVE_CAN_IMPORT, DIRECTIVE_CONDITION,
                      DIRECTIVE_CONJUNCTION, DIRECTIVE_DISJUNCTION, DIRECTIVE_FLAG, DIRECTIVE_LANG_VERSION,
                      DIRECTIVE_NEGATION, DIRECTIVE_PARENTHESIZED_CONDITION),
    create_token_set_(ENUM_CASE, RAW_ENUM_CASE, TAGGED_ENUM_CASE),
    create_token_set_(ANY_TYPE_EXPRESSION, ARRAY_DICTIONARY_EXPRESSION, AWAIT_EXPRESSION, BARE_SLASH_REGEX,
                      CALL_EXPRESSION, CLOSURE_EXPRESSION, COLOR_LITERAL_EXPRESSION, COMPLEX_OPERATOR_EXPRESSION,
                      DSOHANDLE_LITERAL_EXPRESSION, EMPTY_EXPRESSION, EXPRESSION, FILE_LITERAL_EXPRESSION,
                      FORCED_VALUE_EXPRESSION, FUNCTION_TYPE_EXPRESSION, IMAGE_LITERAL_EXPRESSION,
                      IMPLICIT_FORCED_VALUE_EXPRESSION, IMPLICIT_MEMBER_EXPRESSION, IMPLICIT_OPTIONAL_CHAINING_EXPRESSION,
                      IMPLICIT_SELF_EXPRESSION, IMPLICIT_SUBSCRIPT_EXPRESSION, INOUT_EXPRESSION, INSTANCE_SELF_EXPRESSION,
                      INTERPOLATION_EXPRESSION, KEY_PATH_EXPRESSION, KEY_PATH_STRING_EXPRESSION, LITERAL_EXPRESSION,
                      MULTILINE_REGEX, NESTED_POSTFIX_IF_CONFIG_EXPRESSION, OPERATOR_REFERENCE_EXPRESSION,
                      OPTIONAL_BINDING_SHORTHAND_IDENTIFIER, OPTIONAL_BINDING_SHORTHAND_INSTANCE_SELF_EXPRESSION,
                      OPTIONAL_CHAINING_EXPRESSION, PACK_EXPANSION_EXPRESSION, PARENTHESIZED_EXPRESSION, POSTFIX_EXPRESSION, PREFIX_EXPRESSION,
                      QUALIFIED_SELF_EXPRESSION, REFERENCE_EXPRESSION, REGEX_LITERAL_EXPRESSION,
                      ROOT_POSTFIX_IF_CONFIG_EXPRESSION, SELECTOR_EXPRESSION, SINGLE_LINE_ESCAPED_REGEX,
                      SUBSCRIPT_EXPRESSION, SUPER_EXPRESSION, TRY_EXPRESSION, TYPE_SELF_EXPRESSION, UNCLOSED_REGEX,
                      UNKNOWN_DIRECTIVE_EXPRESSION, WILDCARD_EXPRESSION),
    create_token_set_(ACTOR_DECLARATION, ANY_TYPE_EXPRESSION, ARRAY_DICTIONARY_EXPRESSION, ASSOCIATED_TYPE_DECLARATION,
                      AWAIT_EXPRESSION, BARE_SLASH_REGEX, BRANCH_STATEMENT, BREAK_OUT_STATEMENT, BREAK_STATEMENT,
                      CALL_EXPRESSION, CLASS_DECLARATION, CLOSURE_EXPRESSION, COLOR_LITERAL_EXPRESSION,
                      COMPLEX_OPERATOR_EXPRESSION, CONTINUE_STATEMENT, CONTROL_TRANSFER_STATEMENT, DEFER_STATEMENT,
                      DEINITIALIZER_DECLARATION, DIAGNOSTIC_DIRECTIVE_STATEMENT, DO_CATCH_STATEMENT,
                      DSOHANDLE_LITERAL_EXPRESSION, EMPTY_EXPRESSION, ENUM_CASE_CLAUSE, ENUM_DECLARATION, EXPRESSION,
                      EXTENSION_DECLARATION, FALLTHROUGH_STATEMENT, FILE_LITERAL_EXPRESSION, FORCED_VALUE_EXPRESSION,
                      FOR_IN_STATEMENT, FUNCTION_DECLARATION, FUNCTION_TYPE_EXPRESSION, GUARD_STATEMENT, IF_DIRECTIVE,
                      IF_STATEMENT, IMAGE_LITERAL_EXPRESSION, IMPLICIT_FORCED_VALUE_EXPRESSION,
                      IMPLICIT_MEMBER_EXPRESSION, IMPLICIT_OPTIONAL_CHAINING_EXPRESSION, IMPLICIT_SELF_EXPRESSION,
                      IMPLICIT_SUBSCRIPT_EXPRESSION, IMPORT_DECLARATION, INITIALIZER_DECLARATION, INOUT_EXPRESSION,
                      INSTANCE_SELF_EXPRESSION, INTERPOLATION_EXPRESSION, KEY_PATH_EXPRESSION,
                      KEY_PATH_STRING_EXPRESSION, LABELED_STATEMENT, LINE_CONTROL_STATEMENT, LITERAL_EXPRESSION,
                      LOOP_STATEMENT, MULTILINE_REGEX, NESTED_POSTFIX_IF_CONFIG_EXPRESSION, OPERATOR_DECLARATION,
                      OPERATOR_REFERENCE_EXPRESSION, OPTIONAL_BINDING_SHORTHAND_IDENTIFIER,
                      OPTIONAL_BINDING_SHORTHAND_INSTANCE_SELF_EXPRESSION, OPTIONAL_CHAINING_EXPRESSION,
                      PACK_EXPANSION_EXPRESSION, PARENTHESIZED_EXPRESSION, POSTFIX_EXPRESSION, PRECEDENCE_GROUP_DECLARATION, PREFIX_EXPRESSION,
                      PROTOCOL_DECLARATION, QUALIFIED_SELF_EXPRESSION, REFERENCE_EXPRESSION, REGEX_LITERAL_EXPRESSION,
                      REPEAT_WHILE_STATEMENT, RETURN_STATEMENT, ROOT_POSTFIX_IF_CONFIG_EXPRESSION,
                      SELECTOR_EXPRESSION, SINGLE_LINE_ESCAPED_REGEX, STATEMENT, STRUCT_DECLARATION,
                      SUBSCRIPT_DECLARATION, SUBSCRIPT_EXPRESSION, SUPER_EXPRESSION, SWITCH_STATEMENT, THROW_STATEMENT,
                      TRY_EXPRESSION, TYPE_ALIAS_DECLARATION, TYPE_SELF_EXPRESSION, UNCLOSED_REGEX,
                      UNKNOWN_DIRECTIVE_EXPRESSION, VARIABLE_DECLARATION, WHILE_STATEMENT, WILDCARD_EXPRESSION),
  };

  // ---------------------------------------------------------------------------------------------
  // Token sets

  // Every token an operator is spelled with; the lexer gives one token per character.
  static final TokenSet OP_CHARS = create_token_set_(OPERATOR_HEAD, OPERATOR_CHAR, EQUAL, LESS, MORE, AND, MINUS,
                                                     EXCL, QUESTION_MARK, SLASH, DOT);
  // The same characters without DOT. A run of these may open an operator anywhere, while a leading
  // '.' counts only when a second '.' follows, which binary_tail and postfix_suffix check on their
  // own.
  static final TokenSet OP_HEADS = create_token_set_(OPERATOR_HEAD, OPERATOR_CHAR, EQUAL, LESS, MORE, AND, MINUS,
                                                     EXCL, QUESTION_MARK, SLASH);
  // Every numeric literal token, floats included; platform_version, the 'precedence N' clause and
  // the version of a swift() or compiler() condition all accept any of them.
  static final TokenSet NUMBER_LITERALS = create_token_set_(BINARY_LITERAL, DECIMAL_LITERAL, HEXADECIMAL_LITERAL,
                                                            OCTAL_LITERAL, FLOATING_POINT_LITERAL_DEC,
                                                            FLOATING_POINT_LITERAL_HEX);
  // Tokens that stand alone as a literal; after '#' hash_expression also closes them as a
  // LITERAL_EXPRESSION.
  static final TokenSet MAGIC_LITERALS = create_token_set_(FILE, LINE, COLUMN, FUNCTION, FILE_ID, FILE_PATH);
  // string consumes an opening token from STRING_BEGINS, then every STRING_PARTS token and
  // ISTRING_ESCAPE until a token from STRING_ENDS; any other token ends the literal with an error.
  static final TokenSet STRING_BEGINS = create_token_set_(ISTRING_BEGIN, IMULTILINE_STRING_BEGIN);
  static final TokenSet STRING_ENDS = create_token_set_(ISTRING_END, IMULTILINE_STRING_END);
  static final TokenSet STRING_PARTS = create_token_set_(ISTRING_CONTENT, ISTRING_ESCAPE_SEQUENCE,
                                                         IMULTILINE_STRING_INDENT);
  // Keywords that may stand as names after '.', as argument labels and as parameter names.
  static final TokenSet KEYWORD_NAMES = create_token_set_(ANY, AS, ASSOCIATEDTYPE, BREAK, CASE, CATCH, CLASS,
                                                          CLASS_SELF, CONTINUE, DEFAULT, DEFER, DEINIT, DO, ELSE,
                                                          ENUM, EXTENSION, FALLTHROUGH, FALSE, FILEPRIVATE, FOR, FUNC,
                                                          GUARD, IF, IMPORT, IN, INIT, INOUT, INSTANCE_SELF, INTERNAL,
                                                          IS, LET, NIL, OPERATOR, PRECEDENCEGROUP, PRIVATE, PROTOCOL,
                                                          PUBLIC, REPEAT, RETHROWS, RETURN, STATIC, STRUCT, SUBSCRIPT,
                                                          SUPER, SWITCH, THROW, THROWS, TRUE, TRY, TYPEALIAS, VAR,
                                                          WHERE, WHILE);
  // Tokens that can stand as a name: a plain identifier or any keyword in KEYWORD_NAMES.
  static final TokenSet NAMES = TokenSet.orSet(KEYWORD_NAMES, create_token_set_(IDENTIFIER));
  // Names after '.' may also be a decimal literal, so a tuple member like pair.0 parses as a
  // reference.
  static final TokenSet MEMBER_NAMES = TokenSet.orSet(NAMES, create_token_set_(DECIMAL_LITERAL));
  // Tokens checked as modifiers at the start of a declaration; CLASS is in the set, yet
  // declaration_specifier takes it as a modifier only when another declaration word follows it.
  static final TokenSet ACCESS_TOKENS = create_token_set_(PRIVATE, FILEPRIVATE, INTERNAL, PUBLIC, STATIC, CLASS);
  // Keyword tokens that open a declaration. declaration_start, modifier_word_at and
  // primary_expression test against this set; CASE in it lets enum case clauses start a
  // declaration.
  static final TokenSet DECLARATION_KEYWORDS = create_token_set_(IMPORT, LET, VAR, FUNC, INIT, DEINIT, SUBSCRIPT,
                                                                 CLASS, STRUCT, ENUM, PROTOCOL, EXTENSION, TYPEALIAS,
                                                                 ASSOCIATEDTYPE, OPERATOR, PRECEDENCEGROUP, CASE);

  // Contextual words that reach the parser as IDENTIFIER tokens. declaration_specifier takes one
  // only when modifier_word_at sees a declaration word or another modifier after it, so a variable
  // named open or final still parses as an expression.
  static final Set<String> MODIFIER_WORDS = Set.of(
    "open", "final", "override", "mutating", "nonmutating", "convenience", "required", "lazy", "weak", "unowned",
    "optional", "dynamic", "indirect", "prefix", "postfix", "infix", "nonisolated", "distributed", "package",
    "consuming", "borrowing", "__consuming", "isolated", "async", "reasync", "__setter_access", "_const");
  // Identifier texts that open an accessor clause in a modifier block; init is listed for the text
  // test in accessor_block_follows, while modifier_clause also matches it by its INIT token type.
  static final Set<String> ACCESSOR_WORDS = Set.of("get", "set", "willSet", "didSet", "_read", "_modify",
                                                    "unsafeAddress", "unsafeMutableAddress", "init");
  // Identifier texts that open a declaration of their own; modifier_word_at accepts them after a
  // modifier on the same line, and declaration handles each one in its own branch.
  static final Set<String> CONTEXTUAL_DECLARATION_WORDS = Set.of("actor", "macro");

  // ---------------------------------------------------------------------------------------------
  // Small helpers over the builder

  static boolean isId(PsiBuilder b, String text) {
    // The text is compared only for IDENTIFIER tokens, so a keyword token with the same spelling
    // never matches.
    return b.getTokenType() == IDENTIFIER && text.equals(b.getTokenText());
  }

  static boolean consumeId(PsiBuilder b, String text) {
    // Leaves the builder untouched when the text differs, so a failed test costs nothing.
    if (!isId(b, text)) return false;
    b.advanceLexer();
    return true;
  }

  // The type test comes first so the marker walk happens only for an identifier; steps counts
  // tokens, and the rollback leaves nothing consumed. Example: on '# warning', isIdAt(b, 1,
  // "warning") is true while the builder stays at '#'.
  static boolean isIdAt(PsiBuilder b, int steps, String text) {
    if (b.lookAhead(steps) != IDENTIFIER) return false;
    Marker m = b.mark();
    for (int i = 0; i < steps; i++) b.advanceLexer();
    boolean r = text.equals(b.getTokenText());
    m.rollbackTo();
    return r;
  }

  static boolean consumeAny(PsiBuilder b, TokenSet set) {
    // At the end of input the token type is null, which no set contains, so the result is false
    // there.
    if (!set.contains(b.getTokenType())) return false;
    b.advanceLexer();
    return true;
  }

  // Consumes the token or reports it as missing; the rule goes on either way.
  static boolean expect(PsiBuilder b, IElementType t, String what) {
    // The message is what plus " expected"; expect(b, R_CURLY, "'}'") reports "'}' expected" at
    // the current position.
    if (consumeToken(b, t)) return true;
    b.error(what + " expected");
    return false;
  }

  static boolean isWildcard(PsiBuilder b) {
    // '_' reaches the parser as an IDENTIFIER, so wildcard checks go by its text.
    return isId(b, "_");
  }

  // The current token follows the previous one with no whitespace or comment between.
  static boolean glued(PsiBuilder b) {
    return !isWhiteSpace(b, 0);
  }

  static boolean atLineStart(PsiBuilder b) {
    return isLineFeed(b, 0);
  }

  static boolean done(PsiBuilder b, Marker m, IElementType t) {
    // Closes m as t and reports success, so a rule can end with return done(...).
    m.done(t);
    return true;
  }

  static void emptyNode(PsiBuilder b, IElementType t) {
    // A zero-length node of type t at the current position; it is marked and closed without
    // consuming, which is how the empty name, expression and placeholder ATTRIBUTES nodes are
    // made.
    b.mark().done(t);
  }

  // A missing expression: an empty EMPTY_EXPRESSION node, which is itself the error element.
  static boolean emptyExpression(PsiBuilder b) {
    emptyNode(b, EMPTY_EXPRESSION);
    return true;
  }

  // A missing name of a declaration.
  static void emptyName(PsiBuilder b, String what) {
    // The error is reported before the empty node is made, so both sit at the position where the
    // name belongs.
    b.error(what + " expected");
    emptyNode(b, EMPTY_NAME);
  }

  // ---------------------------------------------------------------------------------------------
  // Whitespace and operator characters (also called by SwiftParserUtil)

  // ws ::= <<isWhiteSpace>>
  public static boolean ws(PsiBuilder b, int l) {
    return isWhiteSpace(b, l + 1);
  }

  // op_char ::= OPERATOR_HEAD | OPERATOR_CHAR | '=' | '<' | '>' | '&' | '-' | '!' | '?' | '/' | '.'
  public static boolean op_char(PsiBuilder b, int l) {
    // Takes exactly one character token; longer operators are read as runs by operator_run.
    if (!recursion_guard_(b, l, "op_char")) return false;
    return consumeAny(b, OP_CHARS);
  }

  // ---------------------------------------------------------------------------------------------
  // File, statement lists and blocks

  // file ::= statement_list
  public static boolean file(PsiBuilder b, int l) {
    // The level check opens every recursive rule; past the limit recursion_guard_ fails and the
    // rule returns false.
    if (!recursion_guard_(b, l, "file")) return false;
    // A '#!' line at the top is optional and stays a plain token of the file.
    consumeToken(b, SHEBANG_COMMENT);
    // statement_list stops at a token no statement can start, such as a stray '}' or ')'; the loop
    // hands that one token to consumeOneToken and resumes, so the rule keeps going until the end
    // of input and then returns true.
    statement_list(b, l + 1, SwiftParser::end_of_file);
    while (!b.eof()) {
      consumeOneToken(b, l + 1);
      statement_list(b, l + 1, SwiftParser::end_of_file);
    }
    return true;
  }

  // End predicates handed to the list loops as Parser callbacks; each one only tests the current
  // token and never consumes.
  static boolean end_of_file(PsiBuilder b, int l) {
    return b.eof();
  }

  static boolean end_of_block(PsiBuilder b, int l) {
    // A null type means end of input, so an unclosed block still ends its list.
    IElementType t = b.getTokenType();
    return t == null || t == R_CURLY;
  }

  static boolean end_of_directive_body(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    // #else, #elseif and #endif close the body of the current #if branch, so a list inside a
    // branch stops there.
    return t == null || t == COND_ELSE || t == COND_ELSE_IF || t == COND_END_IF;
  }

  static boolean end_of_block_or_directive_body(PsiBuilder b, int l) {
    // Used for directive bodies inside a block, where either '}' or the next directive token ends
    // the branch.
    return end_of_block(b, l) || end_of_directive_body(b, l);
  }

  static boolean end_of_switch_case_body(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    // A case body ends at the next label, at '}' or end of input, or at a directive token that
    // ends the enclosing branch.
    if (t == null || t == R_CURLY || t == CASE || t == DEFAULT || end_of_directive_body(b, l)) return true;
    // '@unknown default:' begins with '@', so '@' followed by the identifier unknown also ends the
    // body.
    if (t == AT && isIdAt(b, 1, "unknown")) return true;
    // A '#if' ends the body only when its first line after the condition holds case labels;
    // otherwise it is an ordinary directive among the statements.
    if (t == COND_IF) return directive_holds_switch_cases(b);
    return false;
  }

  // statement_list ::= <<parseDelimiterSeparatedList end statement>>
  static boolean statement_list(PsiBuilder b, int l, Parser end) {
    // Statement lists use statement as the item rule by default; type bodies pass type_member
    // instead.
    return statement_list(b, l, end, SwiftParser::statement);
  }

  static boolean statement_list(PsiBuilder b, int l, Parser end, Parser item) {
    if (!recursion_guard_(b, l, "statement_list")) return false;
    // parseDelimiterSeparatedList builds the list from the end and item callbacks; its result is
    // ignored, so the rule succeeds even when no statement was parsed.
    parseDelimiterSeparatedList(b, l + 1, end, item);
    return true;
  }

  // code_block ::= '{' statement_list '}'
  public static boolean code_block(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "code_block")) return false;
    // The '{' is checked before the section opens, so a non-block fails with no marker and no
    // error.
    if (!nextTokenIs(b, L_CURLY)) return false;
    // The section carries CODE_BLOCK from the start; the exit with result true closes it as that
    // type even when '}' is missing.
    Marker m = enter_section_(b, l, _NONE_, CODE_BLOCK, "<code block>");
    consumeToken(b, L_CURLY);
    statement_list(b, l + 1, SwiftParser::end_of_block);
    // A missing '}' is reported, but the block still counts as parsed, so callers never roll back
    // its statements.
    expect(b, R_CURLY, "'}'");
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // The whole text of a lazy code block: '{' statement_list '}', with the root node as the block.
  static boolean lazy_code_block_content(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "lazy_code_block_content")) return false;
    // The text must open with '{'; otherwise nothing is consumed and the root gets no content.
    if (!consumeToken(b, L_CURLY)) return false;
    statement_list(b, l + 1, SwiftParser::end_of_block);
    expect(b, R_CURLY, "'}'");
    // Anything after the closing '}' is wrapped in one error element, so the root node spans its
    // whole text.
    if (!b.eof()) {
      Marker m = b.mark();
      while (!b.eof()) b.advanceLexer();
      m.error("Unexpected tokens after the code block");
    }
    return true;
  }

  // A body that is parsed only when needed: <<parseBlockLazy>>
  static boolean lazy_code_block(PsiBuilder b, int l) {
    // Without a '{' there is no body: the rule fails without consuming, which leaves a requirement
    // such as 'func f()' with no body and no error.
    if (!nextTokenIs(b, L_CURLY)) return false;
    return parseBlockLazy(b, l + 1);
  }

  // A body that must be there: a lazy block, or an error.
  static boolean function_body(PsiBuilder b, int l) {
    if (lazy_code_block(b, l)) return true;
    b.error("'{' expected");
    return false;
  }

  // A code block of a control statement, reported when missing.
  static boolean required_code_block(PsiBuilder b, int l) {
    // A missing block is reported while the statement node stays intact, so the following tokens
    // are read as the next statement.
    if (code_block(b, l)) return true;
    b.error("'{' expected");
    return false;
  }

  // ---------------------------------------------------------------------------------------------
  // Statements

  // statement ::= declaration | labeled_statement | loop | branch | control_transfer | directive | expression
  public static boolean statement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "statement")) return false;
    IElementType t = b.getTokenType();
    // No token means end of input; statement fails so the list loops stop.
    if (t == null) return false;
    // The start offset lets empty_element_parsed_guard_ notice a branch that succeeded without
    // consuming anything.
    int pos = current_position_(b);
    boolean r;
    // Closing tokens and ';' never start a statement; returning false hands them back to the list
    // or the enclosing rule.
    if (t == SEMICOLON || t == R_CURLY || t == R_PAREN || t == R_BRACKET) return false;
    // Keyword statements are chosen by the first token alone, ahead of declarations and
    // expressions. After them come '#warning', '#error' and '#sourceLocation', then 'name:' as a
    // label, then declarations, so '@objc func f()' is one declaration; a '@' that opens no
    // declaration becomes a bare attributes node, and everything else is an expression.
    if (t == FOR) r = for_in_statement(b, l + 1);
    else if (t == WHILE) r = while_statement(b, l + 1);
    else if (t == REPEAT) r = repeat_while_statement(b, l + 1);
    else if (t == IF) r = if_statement(b, l + 1);
    else if (t == GUARD) r = guard_statement(b, l + 1);
    else if (t == SWITCH) r = switch_statement(b, l + 1);
    else if (t == DO) r = do_statement(b, l + 1);
    else if (t == DEFER) r = defer_statement(b, l + 1);
    else if (t == RETURN) r = return_statement(b, l + 1);
    else if (t == THROW) r = throw_statement(b, l + 1);
    else if (t == BREAK) r = break_statement(b, l + 1);
    else if (t == CONTINUE) r = continue_statement(b, l + 1);
    else if (t == FALLTHROUGH) r = fallthrough_statement(b, l + 1);
    else if (t == COND_IF) r = if_directive(b, l + 1, DirectiveContent.STATEMENTS);
    else if (t == HASH && diagnostic_directive_statement(b, l + 1)) r = true;
    else if (t == HASH && line_control_statement(b, l + 1)) r = true;
    else if (t == IDENTIFIER && b.lookAhead(1) == COLON && labeled_statement(b, l + 1)) r = true;
    else if (declaration(b, l + 1)) r = true;
    else if (t == AT) r = consumeAttributes(b, l + 1, SwiftParser::attributes_not_empty);
    else r = expression(b, l + 1);
    // A branch that reports success without moving the builder would let the list loop spin on one
    // spot, so such a result is turned into a failure here.
    if (r && !empty_element_parsed_guard_(b, "statement", pos)) return false;
    return r;
  }

  // labeled_statement ::= IDENTIFIER ':' (loop_statement | if_statement | switch_statement | do_statement)
  static boolean labeled_statement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "labeled_statement")) return false;
    Marker m = enter_section_(b, l, _NONE_, LABELED_STATEMENT, "<labeled statement>");
    // The caller has already seen IDENTIFIER ':', so these consumes succeed; the keyword test
    // below decides the rest.
    boolean r = consumeToken(b, IDENTIFIER) && consumeToken(b, COLON);
    IElementType t = b.getTokenType();
    // Only these keywords may follow the label; otherwise r is false and the section rolls back,
    // so the tokens can still be read another way.
    r = r && (t == FOR || t == WHILE || t == REPEAT || t == IF || t == SWITCH || t == DO || t == GUARD);
    // The labelled statement is parsed through statement, which dispatches on the keyword just
    // checked; its result is not needed because the keyword guarantees a match.
    if (r) statement(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // for_in_statement ::= 'for' [try_operator] ['await'] ['case'] pattern 'in' expression [where_clause] code_block
  static boolean for_in_statement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "for_in_statement")) return false;
    if (!nextTokenIs(b, FOR)) return false;
    Marker m = enter_section_(b, l, _NONE_, FOR_IN_STATEMENT, "<for in statement>");
    consumeToken(b, FOR);
    boolean tryAwait = false;
    // tryAwait records whether 'try' or 'await' appeared; it changes only the name of the pattern
    // frame below.
    if (nextTokenIs(b, TRY)) tryAwait = try_operator(b, l + 1);
    // 'await' counts as a modifier only when 'in' does not follow it, so 'for await in xs' binds a
    // variable named await.
    if (isId(b, "await") && b.lookAhead(1) != IN) {
      consumeId(b, "await");
      tryAwait = true;
    }
    boolean isCase = consumeToken(b, CASE);
    // The frame carries no element type; it names the pattern attempt for error reports and rolls
    // it back if the pattern fails.
    Marker frame = enter_section_(b, l, _NONE_, tryAwait ? "<try await for in pattern>" : "<plain for in pattern>");
    // After 'case' the full pattern grammar applies; otherwise binding_pattern also allows a type
    // annotation, as in 'for x: Int in xs'.
    boolean p = isCase ? pattern(b, l + 1) : binding_pattern(b, l + 1);
    exit_section_(b, l, frame, p, false, null);
    // A missing pattern is reported and stands as an empty EMPTY_PATTERN node, and parsing goes on
    // at 'in'.
    if (!p) {
      b.error("Pattern expected");
      emptyNode(b, EMPTY_PATTERN);
    }
    if (expect(b, IN, "'in'")) {
      // The sequence runs through doWithClosureDeprioritized because the '{' after it opens the
      // loop body, as in 'for x in xs { }'; a missing sequence leaves an EMPTY_EXPRESSION.
      if (!doWithClosureDeprioritized(b, l + 1, SwiftParser::expression)) emptyExpression(b);
    }
    // where_clause acts only when 'where' is next, so the filter is optional.
    where_clause(b, l + 1);
    required_code_block(b, l + 1);
    // Once 'for' was seen the statement is kept and succeeds; missing parts were reported above.
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // while_statement ::= 'while' condition_clause code_block
  static boolean while_statement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "while_statement")) return false;
    if (!nextTokenIs(b, WHILE)) return false;
    Marker m = enter_section_(b, l, _NONE_, WHILE_STATEMENT, "<while statement>");
    consumeToken(b, WHILE);
    // condition_clause reports a missing condition itself, and the body is still looked for.
    condition_clause(b, l + 1);
    required_code_block(b, l + 1);
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // repeat_while_statement ::= 'repeat' code_block 'while' expression
  static boolean repeat_while_statement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "repeat_while_statement")) return false;
    if (!nextTokenIs(b, REPEAT)) return false;
    Marker m = enter_section_(b, l, _NONE_, REPEAT_WHILE_STATEMENT, "<repeat while statement>");
    consumeToken(b, REPEAT);
    required_code_block(b, l + 1);
    // The trailing condition is parsed only after 'while'; without it the node ends after the
    // block with just the error.
    if (expect(b, WHILE, "'while'")) {
      if (!expression(b, l + 1)) emptyExpression(b);
    }
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // if_statement ::= 'if' condition_clause code_block [else_clause]
  static boolean if_statement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "if_statement")) return false;
    if (!nextTokenIs(b, IF)) return false;
    Marker m = enter_section_(b, l, _NONE_, IF_STATEMENT, "<if statement>");
    consumeToken(b, IF);
    condition_clause(b, l + 1);
    required_code_block(b, l + 1);
    // else_clause handles an 'else if' chain by calling if_statement again, so each further if
    // nests inside an ELSE_CLAUSE.
    else_clause(b, l + 1);
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // else_clause ::= 'else' (if_statement | code_block)
  static boolean else_clause(PsiBuilder b, int l) {
    if (!nextTokenIs(b, ELSE)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, ELSE);
    // An 'if' after 'else' becomes a nested IF_STATEMENT; anything else must be a block, and its
    // absence is reported.
    if (!if_statement(b, l + 1)) required_code_block(b, l + 1);
    exit_section_(b, m, ELSE_CLAUSE, true);
    return true;
  }

  // guard_statement ::= 'guard' condition_clause 'else' code_block
  static boolean guard_statement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "guard_statement")) return false;
    if (!nextTokenIs(b, GUARD)) return false;
    Marker m = enter_section_(b, l, _NONE_, GUARD_STATEMENT, "<guard statement>");
    consumeToken(b, GUARD);
    condition_clause(b, l + 1);
    // A missing 'else' is reported, but the block is still tried, so 'guard x { }' keeps its
    // block.
    expect(b, ELSE, "'else'");
    required_code_block(b, l + 1);
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // switch_statement ::= 'switch' expression '{' switch_case* '}'
  static boolean switch_statement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "switch_statement")) return false;
    if (!nextTokenIs(b, SWITCH)) return false;
    Marker m = enter_section_(b, l, _NONE_, SWITCH_STATEMENT, "<switch statement>");
    consumeToken(b, SWITCH);
    // The subject is parsed with trailing closures held back, since the next '{' opens the cases;
    // a missing subject leaves an EMPTY_EXPRESSION.
    if (!doWithClosureDeprioritized(b, l + 1, SwiftParser::expression)) emptyExpression(b);
    // Cases are read only after a '{'; without it the statement ends with the subject alone.
    if (expect(b, L_CURLY, "'{'")) {
      switch_cases(b, l + 1, SwiftParser::end_of_block);
      expect(b, R_CURLY, "'}'");
    }
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  static void switch_cases(PsiBuilder b, int l, Parser end) {
    // end is a callback so the same loop serves a switch body, stopping at '}', and a directive
    // branch, stopping also at #else, #elseif or #endif. Each round parses a case or a '#if' of
    // cases; any other token is passed to consumeOneToken, so the loop advances on every round it
    // does not end.
    while (!b.eof() && !end.parse(b, l)) {
      if (switch_case(b, l + 1)) continue;
      if (nextTokenIs(b, COND_IF) && if_directive(b, l + 1, DirectiveContent.SWITCH_CASES)) continue;
      // A directive token that the end predicate does not cover, as in a plain switch body, still
      // stops the loop instead of being skipped.
      if (end_of_directive_body(b, l)) break;
      consumeOneToken(b, l + 1);
    }
  }

  // switch_case ::= (case_label | default_label) statement_list
  static boolean switch_case(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "switch_case")) return false;
    Marker m = enter_section_(b, l, _NONE_, SWITCH_CASE, "<switch case>");
    // attributes such as @unknown belong to the switch case, ahead of its label
    if (nextTokenIs(b, AT)) attributes(b, l + 1);
    // Without a label the section rolls back, leading attributes included, and switch_cases deals
    // with the token.
    boolean r = case_label(b, l + 1) || default_label(b, l + 1);
    // The body runs until end_of_switch_case_body holds: the next label, the end of the block, or
    // the end of the enclosing branch.
    if (r) statement_list(b, l + 1, SwiftParser::end_of_switch_case_body);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // case_label ::= 'case' case_item (',' case_item)* ':'
  static boolean case_label(PsiBuilder b, int l) {
    // The light section form: an exit with result false rolls the marker back, with true it closes
    // as CASE_LABEL.
    Marker m = enter_section_(b);
    boolean r = consumeToken(b, CASE);
    if (r) {
      do {
        // A bad item ends the item list at once; the ':' is still expected, so 'case :' reports
        // the missing pattern and keeps its colon.
        if (!case_item(b, l + 1)) {
          b.error("Pattern expected");
          break;
        }
      }
      while (consumeToken(b, COMMA));
      expect(b, COLON, "':'");
    }
    exit_section_(b, m, CASE_LABEL, r);
    return r;
  }

  // default_label ::= 'default' ':'
  static boolean default_label(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    boolean r = consumeToken(b, DEFAULT);
    if (r) expect(b, COLON, "':'");
    exit_section_(b, m, DEFAULT_LABEL, r);
    return r;
  }

  // case_item ::= pattern [where_clause]
  static boolean case_item(PsiBuilder b, int l) {
    Marker m = enter_section_(b, l, _NONE_, CASE_ITEM, "<case item>");
    // The where guard belongs to its own item, so in 'case a where x, b' only a is guarded.
    boolean r = pattern(b, l + 1);
    if (r) where_clause(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // where_clause ::= 'where' expression
  static boolean where_clause(PsiBuilder b, int l) {
    if (!nextTokenIs(b, WHERE)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, WHERE);
    // Closures are held back so that a following '{' stays with the loop or block body; a missing
    // condition leaves an EMPTY_EXPRESSION.
    if (!doWithClosureDeprioritized(b, l + 1, SwiftParser::expression)) emptyExpression(b);
    exit_section_(b, m, WHERE_CLAUSE, true);
    return true;
  }

  // do_statement ::= 'do' [async_throws_clause] code_block catch_clause*
  static boolean do_statement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "do_statement")) return false;
    if (!nextTokenIs(b, DO)) return false;
    Marker m = enter_section_(b, l, _NONE_, DO_CATCH_STATEMENT, "<do statement>");
    consumeToken(b, DO);
    // A throws clause after 'do', as in 'do throws(E) { }', is checked only when THROWS comes
    // first.
    if (nextTokenIs(b, THROWS)) async_throws_clause(b, l + 1);
    required_code_block(b, l + 1);
    while (catch_clause(b, l + 1)) ;
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // catch_clause ::= 'catch' [catch_item (',' catch_item)*] code_block
  static boolean catch_clause(PsiBuilder b, int l) {
    if (!nextTokenIs(b, CATCH)) return false;
    Marker m = enter_section_(b, l, _NONE_, CATCH_CLAUSE, "<catch clause>");
    consumeToken(b, CATCH);
    // A 'catch' directly followed by '{' catches everything and has no items.
    if (!nextTokenIs(b, L_CURLY)) {
      do {
        if (!catch_item(b, l + 1)) {
          b.error("Pattern expected");
          break;
        }
      }
      while (consumeToken(b, COMMA));
    }
    required_code_block(b, l + 1);
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // catch_item ::= pattern [where_clause]
  static boolean catch_item(PsiBuilder b, int l) {
    Marker m = enter_section_(b, l, _NONE_, CATCH_ITEM, "<catch item>");
    // The pattern is parsed with closures held back, so the '{' of the catch body is not taken as
    // a trailing closure.
    boolean r = doWithClosureDeprioritized(b, l + 1, SwiftParser::pattern);
    if (r) where_clause(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // defer_statement ::= 'defer' code_block
  static boolean defer_statement(PsiBuilder b, int l) {
    if (!nextTokenIs(b, DEFER)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, DEFER);
    required_code_block(b, l + 1);
    exit_section_(b, m, DEFER_STATEMENT, true);
    return true;
  }

  // The operand of return/throw starts on the same line and not at the end of a block.
  static boolean operand_follows(PsiBuilder b) {
    IElementType t = b.getTokenType();
    // CASE and DEFAULT end a case body, so a 'return' right before them has no operand.
    if (t == null || t == SEMICOLON || t == R_CURLY || t == CASE || t == DEFAULT) return false;
    if (end_of_directive_body(b, 0)) return false;
    // The operand must start on the same line: in 'return' followed by 'foo()' on the next line,
    // nothing is returned and foo() is the next statement.
    return !isLineFeed(b, 0);
  }

  // return_statement ::= 'return' [expression]
  static boolean return_statement(PsiBuilder b, int l) {
    if (!nextTokenIs(b, RETURN)) return false;
    Marker m = enter_section_(b, l, _NONE_, RETURN_STATEMENT, "<return statement>");
    consumeToken(b, RETURN);
    // The operand is optional; if expression fails nothing is added and the return still stands.
    if (operand_follows(b)) expression(b, l + 1);
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // throw_statement ::= 'throw' expression
  static boolean throw_statement(PsiBuilder b, int l) {
    if (!nextTokenIs(b, THROW)) return false;
    Marker m = enter_section_(b, l, _NONE_, THROW_STATEMENT, "<throw statement>");
    consumeToken(b, THROW);
    // Unlike return, a missing operand leaves an EMPTY_EXPRESSION placeholder in the node.
    if (!operand_follows(b) || !expression(b, l + 1)) emptyExpression(b);
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // break_statement ::= 'break' [label_reference]
  static boolean break_statement(PsiBuilder b, int l) {
    if (!nextTokenIs(b, BREAK)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, BREAK);
    // label_reference declines an identifier on the next line, so 'break' followed by a line
    // starting with a name ends at the break.
    label_reference(b, l + 1);
    exit_section_(b, m, BREAK_STATEMENT, true);
    return true;
  }

  // continue_statement ::= 'continue' [label_reference]
  static boolean continue_statement(PsiBuilder b, int l) {
    if (!nextTokenIs(b, CONTINUE)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, CONTINUE);
    label_reference(b, l + 1);
    exit_section_(b, m, CONTINUE_STATEMENT, true);
    return true;
  }

  // label_reference ::= <<isNotLineFeed>> IDENTIFIER
  static boolean label_reference(PsiBuilder b, int l) {
    // Only an identifier on the same line counts as the label.
    if (!nextTokenIs(b, IDENTIFIER) || isLineFeed(b, l)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, IDENTIFIER);
    exit_section_(b, m, LABEL_REFERENCE, true);
    return true;
  }

  // fallthrough_statement ::= 'fallthrough'
  static boolean fallthrough_statement(PsiBuilder b, int l) {
    if (!nextTokenIs(b, FALLTHROUGH)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, FALLTHROUGH);
    exit_section_(b, m, FALLTHROUGH_STATEMENT, true);
    return true;
  }

  // diagnostic_directive_statement ::= '#' ('warning' | 'error') '(' string ')'
  static boolean diagnostic_directive_statement(PsiBuilder b, int l) {
    // Requires '#' and then the identifier warning or error, both read by lookahead without
    // consuming.
    if (!nextTokenIs(b, HASH) || !(isIdAt(b, 1, "warning") || isIdAt(b, 1, "error"))) return false;
    Marker m = enter_section_(b);
    consumeToken(b, HASH);
    // The identifier after '#' was checked above, so it is consumed without a test.
    consumeToken(b, IDENTIFIER);
    if (expect(b, L_PAREN, "'('")) {
      // A missing string is reported, yet the ')' is still expected.
      if (!string(b, l + 1)) b.error("String literal expected");
      expect(b, R_PAREN, "')'");
    }
    exit_section_(b, m, DIAGNOSTIC_DIRECTIVE_STATEMENT, true);
    return true;
  }

  // line_control_statement ::= '#' 'sourceLocation' '(' [argument_list_items] ')'
  static boolean line_control_statement(PsiBuilder b, int l) {
    if (!nextTokenIs(b, HASH) || !isIdAt(b, 1, "sourceLocation")) return false;
    Marker m = enter_section_(b);
    consumeToken(b, HASH);
    consumeToken(b, IDENTIFIER);
    if (expect(b, L_PAREN, "'('")) {
      // Each round takes an optional 'label:' and then one primary expression, as in
      // '#sourceLocation(file: "a", line: 1)'.
      while (!b.eof() && !nextTokenIs(b, R_PAREN)) {
        if (IDENTIFIER == b.getTokenType() && b.lookAhead(1) == COLON) {
          consumeToken(b, IDENTIFIER);
          consumeToken(b, COLON);
        }
        // If the operand parsed, the comma after it is optional; if not, the test itself consumes
        // a ',' and the loop goes on, while any other token ends the loop before ')'.
        if (!primary_expression(b, l + 1) && !consumeToken(b, COMMA)) break;
        consumeToken(b, COMMA);
      }
      expect(b, R_PAREN, "')'");
    }
    exit_section_(b, m, LINE_CONTROL_STATEMENT, true);
    return true;
  }

  // ---------------------------------------------------------------------------------------------
  // Conditions

  // condition_clause ::= condition (',' condition)*, with trailing closures held back
  static boolean condition_clause(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "condition_clause")) return false;
    // The clause node is kept even when no condition parsed, so the error sits inside
    // CONDITION_CLAUSE; the callers in this file ignore the result.
    Marker m = enter_section_(b, l, _NONE_, CONDITION_CLAUSE, "<condition clause>");
    boolean r = doWithClosureDeprioritized(b, l + 1, SwiftParser::condition_list);
    if (!r) b.error("Condition expected");
    exit_section_(b, l, m, true, false, null);
    return r;
  }

  static boolean condition_list(PsiBuilder b, int l) {
    // The first condition is required; after each ',' a missing condition is reported and the list
    // ends.
    if (!condition(b, l + 1)) return false;
    while (nextTokenIs(b, COMMA)) {
      consumeToken(b, COMMA);
      if (!condition(b, l + 1)) {
        b.error("Condition expected");
        break;
      }
    }
    return true;
  }

  // condition ::= availability_condition | case_condition | optional_binding_variable | expression_condition
  static boolean condition(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "condition")) return false;
    Marker frame = enter_section_(b, l, _NONE_, "<condition>");
    // Alternatives are tried in order; each of the first three fails without consuming unless its
    // leading token matches, so a plain expression is tried last.
    boolean r = availability_condition(b, l + 1)
                || case_condition(b, l + 1)
                || optional_binding_variable(b, l + 1)
                || expression_condition(b, l + 1);
    exit_section_(b, l, frame, r, false, null);
    return r;
  }

  // availability_condition ::= '#' ('available' | 'unavailable') availability_argument_clause
  static boolean availability_condition(PsiBuilder b, int l) {
    if (!nextTokenIs(b, HASH) || !(isIdAt(b, 1, "available") || isIdAt(b, 1, "unavailable"))) return false;
    Marker m = enter_section_(b);
    consumeToken(b, HASH);
    consumeToken(b, IDENTIFIER);
    // The argument list is required; without '(' an error is left and the condition still
    // succeeds.
    if (!availability_argument_clause(b, l + 1)) b.error("'(' expected");
    exit_section_(b, m, AVAILABILITY_CONDITION, true);
    return true;
  }

  // availability_argument_clause ::= '(' availability_argument (',' availability_argument)* ')'
  static boolean availability_argument_clause(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_PAREN)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, L_PAREN);
    while (!b.eof() && !nextTokenIs(b, R_PAREN)) {
      // A bad argument is reported; if a ',' follows, the loop moves past it and keeps going,
      // otherwise it stops and ')' is expected.
      if (!availability_argument(b, l + 1)) {
        b.error("Platform expected");
        if (!nextTokenIs(b, COMMA)) break;
      }
      if (!consumeToken(b, COMMA)) break;
    }
    expect(b, R_PAREN, "')'");
    exit_section_(b, m, AVAILABILITY_ARGUMENT_CLAUSE, true);
    return true;
  }

  // availability_argument ::= platform_name [platform_version] | '*' | name ':' (string | platform_version)
  static boolean availability_argument(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    // Besides names, an OPERATOR_HEAD token is accepted here, as the '*' argument of the grammar
    // line needs.
    if (t != IDENTIFIER && t != OPERATOR_HEAD && !KEYWORD_NAMES.contains(t)) return false;
    Marker m = enter_section_(b);
    Marker name = enter_section_(b);
    // The first token becomes the PLATFORM_NAME node whatever its type.
    b.advanceLexer();
    exit_section_(b, name, PLATFORM_NAME, true);
    // 'name: value' takes a string or a version after the colon, as in message: "x" or introduced:
    // 10; otherwise an optional version follows the name, as in iOS 13.
    if (consumeToken(b, COLON)) {
      if (!string(b, l + 1)) platform_version(b, l + 1);
    }
    else {
      platform_version(b, l + 1);
    }
    exit_section_(b, m, AVAILABILITY_ARGUMENT, true);
    return true;
  }

  // platform_version ::= number ('.' number)*
  static boolean platform_version(PsiBuilder b, int l) {
    if (!NUMBER_LITERALS.contains(b.getTokenType())) return false;
    Marker m = enter_section_(b);
    b.advanceLexer();
    // A '.' is taken only when a number follows it, so number '.' number '.' number becomes one
    // node while a trailing '.' stays outside.
    while (nextTokenIs(b, DOT) && NUMBER_LITERALS.contains(b.lookAhead(1))) {
      consumeToken(b, DOT);
      b.advanceLexer();
    }
    exit_section_(b, m, PLATFORM_VERSION, true);
    return true;
  }

  // case_condition ::= 'case' pattern initializer
  static boolean case_condition(PsiBuilder b, int l) {
    if (!nextTokenIs(b, CASE)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, CASE);
    // Pattern and initializer are reported separately when missing; the condition node is kept
    // either way.
    if (!pattern(b, l + 1)) b.error("Pattern expected");
    if (!initializer(b, l + 1)) b.error("'=' expected");
    exit_section_(b, m, CASE_CONDITION, true);
    return true;
  }

  // optional_binding_variable ::= ('let' | 'var') (pattern_initializer | shorthand) (',' ...)
  static boolean optional_binding_variable(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    // Besides let and var, 'inout' and the identifier borrowing also open a binding here.
    if (t != LET && t != VAR && t != INOUT && !isId(b, "borrowing")) return false;
    // borrowing is a binding word only when a name follows; otherwise the condition falls through
    // to the later alternatives.
    if (t == IDENTIFIER && !NAMES.contains(b.lookAhead(1))) return false;
    Marker m = enter_section_(b, l, _NONE_, OPTIONAL_BINDING_VARIABLE, "<optional binding variable>");
    // Consumes the binding word, whichever of the four it is.
    b.advanceLexer();
    // A failed item rolls back inside this frame, leaving only the binding word and an error in
    // the node.
    Marker binding = enter_section_(b, l, _NONE_, "<value binding pattern>");
    boolean r = optional_binding_item(b, l + 1);
    exit_section_(b, l, binding, r, false, null);
    if (!r) b.error("Pattern expected");
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  static boolean optional_binding_item(PsiBuilder b, int l) {
    // if let x / if let self: the shorthand names the optional it unwraps
    IElementType t = b.getTokenType();
    IElementType next = b.lookAhead(1);
    // A name or self not followed by '=', '(' or '.' may be the shorthand 'if let x', which
    // unwraps x into a binding of the same name.
    if ((t == IDENTIFIER || t == INSTANCE_SELF) && next != EQUAL && next != L_PAREN && next != DOT) {
      // The probe steps over the name and a possible type annotation to see whether '=' follows:
      // 'if let x: Int = y' is a full binding, while 'if let x: Int' and 'if let x' are
      // shorthands. The rollback undoes the trial annotation nodes.
      Marker probe = b.mark();
      b.advanceLexer();
      if (nextTokenIs(b, COLON)) type_annotation(b, l + 1);
      boolean shorthand = !nextTokenIs(b, EQUAL);
      probe.rollbackTo();
      if (shorthand) {
        Marker m = enter_section_(b);
        b.advanceLexer();
        if (nextTokenIs(b, COLON)) type_annotation(b, l + 1);
        // 'if let self' closes as the self shorthand type, any other name as the identifier
        // shorthand.
        exit_section_(b, m, t == INSTANCE_SELF ? OPTIONAL_BINDING_SHORTHAND_INSTANCE_SELF_EXPRESSION
                                               : OPTIONAL_BINDING_SHORTHAND_IDENTIFIER, true);
        return true;
      }
    }
    // Everything else is a pattern with an initializer; false forbids accessors, so a '{' after it
    // stays for the statement body.
    return pattern_initializer(b, l + 1, false);
  }

  // expression_condition ::= expression
  static boolean expression_condition(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    boolean r = expression(b, l + 1);
    exit_section_(b, m, EXPRESSION_CONDITION, r);
    return r;
  }

  // ---------------------------------------------------------------------------------------------
  // Patterns

  // pattern ::= pattern_primary [as_suffix | '?' | type_annotation]
  public static boolean pattern(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "pattern")) return false;
    Marker frame = enter_section_(b, l, _NONE_, "<pattern>");
    // m marks the innermost pattern so far; each suffix closes it and precede() opens a wider
    // marker around it, building left-nested nodes. Example: 'x? as T' becomes AS_PATTERN around
    // OPTIONAL_PATTERN(x).
    Marker m = b.mark();
    boolean r = pattern_primary(b, l + 1);
    while (r) {
      // A '?' counts as an optional suffix only when it touches the pattern; with a space before
      // it, it is left to the caller.
      if (nextTokenIs(b, QUESTION_MARK) && glued(b)) {
        consumeToken(b, QUESTION_MARK);
        m.done(OPTIONAL_PATTERN);
        m = m.precede();
      }
      else if (nextTokenIs(b, AS)) {
        consumeToken(b, AS);
        if (!type_element(b, l + 1)) b.error("Type expected");
        m.done(AS_PATTERN);
        m = m.precede();
      }
      else break;
    }
    // The last marker from precede() never got a suffix, so it is dropped.
    m.drop();
    exit_section_(b, l, frame, r, false, null);
    return r;
  }

  // A pattern in a declaration: names that bind, with an optional type annotation.
  static boolean binding_pattern(PsiBuilder b, int l) {
    Marker frame = enter_section_(b, l, _NONE_, "<value binding pattern>");
    Marker m = b.mark();
    boolean r = pattern(b, l + 1);
    // A ':' after the pattern adds a type annotation and wraps both in TYPE_ANNOTATED_PATTERN;
    // without it the marker is dropped and the plain pattern stands.
    if (r && nextTokenIs(b, COLON)) {
      type_annotation(b, l + 1);
      m.done(TYPE_ANNOTATED_PATTERN);
    }
    else {
      m.drop();
    }
    exit_section_(b, l, frame, r, false, null);
    return r;
  }

  static boolean pattern_primary(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    if (t == null) return false;
    // '_' is a wildcard unless a '.' follows it; '_.' goes on to the expression rules.
    if (isWildcard(b) && b.lookAhead(1) != DOT) {
      Marker m = enter_section_(b);
      consumeToken(b, IDENTIFIER);
      exit_section_(b, m, WILDCARD_PATTERN, true);
      return true;
    }
    // let or var inside a pattern, as in 'case let (a, b)', makes the value binding cover
    // everything nested after it.
    if (t == LET || t == VAR) return value_binding_pattern(b, l + 1);
    if (t == IS) {
      Marker m = enter_section_(b);
      consumeToken(b, IS);
      if (!type_element(b, l + 1)) b.error("Type expected");
      exit_section_(b, m, IS_PATTERN, true);
      return true;
    }
    // '(' is a tuple pattern only when tuple_pattern_follows agrees; otherwise the parentheses
    // become part of an expression pattern.
    if (t == L_PAREN && tuple_pattern_follows(b)) return tuple_pattern(b, l + 1);
    // Enum case patterns are tried before bare identifiers so that 'A.b(x)' and '.b' are read as
    // one case pattern.
    if (enum_case_pattern(b, l + 1)) return true;
    // A bare identifier becomes a binding IDENTIFIER_PATTERN only where checkIsInsideValueBinding
    // agrees and no '.', '(' or '<' follows; elsewhere, as in 'case x:', the name is an expression
    // pattern matched by value.
    if (t == IDENTIFIER && checkIsInsideValueBinding(b, l)) {
      IElementType next = b.lookAhead(1);
      if (next != DOT && next != L_PAREN && next != LESS) {
        Marker m = enter_section_(b);
        consumeToken(b, IDENTIFIER);
        exit_section_(b, m, IDENTIFIER_PATTERN, true);
        return true;
      }
    }
    return expression_pattern(b, l + 1);
  }

  // value_binding_pattern ::= ('let' | 'var') pattern
  static boolean value_binding_pattern(PsiBuilder b, int l) {
    Marker m = enter_section_(b, l, _NONE_, VALUE_BINDING_PATTERN, "<value binding pattern>");
    // Consumes the let or var token that pattern_primary has already checked.
    b.advanceLexer();
    if (!pattern(b, l + 1)) b.error("Pattern expected");
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // A '(' starts a tuple pattern unless the whole is an expression, e.g. (a, b) == c in a case.
  static boolean tuple_pattern_follows(PsiBuilder b) {
    // The lambda lists the tokens after the matching ')' that let the parentheses stand as a whole
    // pattern: ':', ',', '=', 'in', 'where', '{', 'as', '?', a closer, 'else' or end of input.
    // Example: 'case (a, b):' is a tuple pattern, while in 'case (a, b) == c:' the '==' after ')'
    // is not listed.
    if (!checkParenthBalance(b, L_PAREN, Map.of(R_PAREN, L_PAREN, R_BRACKET, L_BRACKET, R_CURLY, L_CURLY), null,
                             bb -> {
                               IElementType t = bb.getTokenType();
                               return t == null || t == COLON || t == COMMA || t == EQUAL || t == IN || t == WHERE
                                      || t == L_CURLY || t == AS || t == QUESTION_MARK || t == R_PAREN
                                      || t == R_BRACKET || t == ELSE;
                             })) {
      return false;
    }
    return true;
  }

  // tuple_pattern ::= '(' [tuple_pattern_item (',' tuple_pattern_item)*] ')'
  static boolean tuple_pattern(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_PAREN)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, L_PAREN);
    // Items are read until ')' or a failure; a missing ',' ends the list and expect then looks for
    // the ')'.
    while (!b.eof() && !nextTokenIs(b, R_PAREN)) {
      if (!tuple_pattern_item(b, l + 1)) {
        b.error("Pattern expected");
        break;
      }
      if (!consumeToken(b, COMMA)) break;
    }
    expect(b, R_PAREN, "')'");
    exit_section_(b, m, TUPLE_PATTERN, true);
    return true;
  }

  // tuple_pattern_item ::= [tuple_pattern_item_name ':'] pattern
  static boolean tuple_pattern_item(PsiBuilder b, int l) {
    Marker m = enter_section_(b, l, _NONE_, TUPLE_PATTERN_ITEM, "<tuple pattern item>");
    // 'name:' labels an item only when the colon directly follows the name, as in (x: let a, y:
    // _).
    if (NAMES.contains(b.getTokenType()) && b.lookAhead(1) == COLON) {
      Marker name = enter_section_(b);
      b.advanceLexer();
      exit_section_(b, name, TUPLE_PATTERN_ITEM_NAME, true);
      consumeToken(b, COLON);
    }
    boolean r = pattern(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // enum_case_pattern ::= [type_reference] '.' name [tuple_pattern]
  static boolean enum_case_pattern(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    // Only '.name' or a dotted name can start an enum case here.
    if (t != DOT && t != IDENTIFIER) return false;
    if (t == IDENTIFIER) {
      // A qualified name (A.b or A.B.c) followed by '(' or by the end of the pattern.
      int i = 1;
      boolean qualified = false;
      // Counts dotted segments by lookahead without consuming. For A.b( the loop sees '.' at 1 and
      // b at 2, sets i to 3, and stops because '(' stands at 3.
      while (b.lookAhead(i) == DOT && MEMBER_NAMES.contains(b.lookAhead(i + 1))) {
        qualified = true;
        i += 2;
      }
      // A single name with no dot is left for the identifier and expression branches.
      if (!qualified) return false;
      // The dotted name is a case only when '(' or a token that can end a pattern follows; 'A.b +
      // 1' fails here and parses as an expression.
      IElementType after = b.lookAhead(i);
      if (after != L_PAREN && after != COLON && after != COMMA && after != WHERE && after != EQUAL
          && after != IN && after != L_CURLY && after != R_PAREN && after != QUESTION_MARK && after != null) {
        return false;
      }
    }
    else if (!MEMBER_NAMES.contains(b.lookAhead(1))) {
      // After a leading '.', a member name must follow.
      return false;
    }
    Marker m = enter_section_(b);
    boolean r;
    if (t == DOT) {
      r = implicit_member_expression(b, l + 1);
    }
    else {
      // Segments after the first are wrapped left-nested: A.B.c gives three REFERENCE_EXPRESSION
      // levels with A innermost, and the last open marker is dropped.
      Marker ref = b.mark();
      r = reference_expression(b, l + 1);
      while (r && nextTokenIs(b, DOT) && MEMBER_NAMES.contains(b.lookAhead(1))) {
        consumeToken(b, DOT);
        b.advanceLexer();
        ref.done(REFERENCE_EXPRESSION);
        ref = ref.precede();
      }
      ref.drop();
    }
    // Associated values must touch the name; in 'case .a (x)' the '(x)' stays outside the case.
    if (r && nextTokenIs(b, L_PAREN) && glued(b)) tuple_pattern(b, l + 1);
    exit_section_(b, m, ENUM_CASE_PATTERN, r);
    return r;
  }

  // expression_pattern ::= expression (without 'as'/'is' casts, which belong to the pattern)
  static boolean expression_pattern(PsiBuilder b, int l) {
    Marker m = enter_section_(b, l, _NONE_, EXPRESSION_PATTERN, "<expression pattern>");
    // Casts are excluded so that in 'case let x as T' the 'as' goes to the enclosing pattern rule.
    boolean r = expression_without_casts(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // pattern_initializer ::= binding_pattern [initializer] [accessor_body]
  static boolean pattern_initializer(PsiBuilder b, int l) {
    // Defaults to allowing accessors, as variable declarations need for 'var x: Int { get }'.
    return pattern_initializer(b, l, true);
  }

  static boolean pattern_initializer(PsiBuilder b, int l, boolean accessors) {
    if (!recursion_guard_(b, l, "pattern_initializer")) return false;
    Marker m = enter_section_(b, l, _NONE_, PATTERN_INITIALIZER, "<pattern initializer>");
    boolean r = binding_pattern(b, l + 1);
    if (r) {
      // The initializer is optional; a '{' after it, or after the pattern, starts computed
      // accessors or observers when accessors is true.
      initializer(b, l + 1);
      if (accessors && nextTokenIs(b, L_CURLY)) variable_accessors(b, l + 1);
    }
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // initializer ::= '=' expression
  public static boolean initializer(PsiBuilder b, int l) {
    // Fails when '=' is not next, or when an operator character follows it with no whitespace
    // between, as in '=='; 'x = -1' passes because a space separates '=' from '-'.
    if (!nextTokenIs(b, EQUAL) || OP_CHARS.contains(b.lookAhead(1)) && !isWhiteSpaceAfterFirst(b)) return false;
    Marker m = enter_section_(b, l, _NONE_, INITIALIZER, "<initializer>");
    consumeToken(b, EQUAL);
    // A missing value leaves an EMPTY_EXPRESSION, so 'let x =' still yields an INITIALIZER node.
    if (!expression(b, l + 1)) emptyExpression(b);
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // '=' followed by whitespace and then an operator character, e.g. "= -1".
  static boolean isWhiteSpaceAfterFirst(PsiBuilder b) {
    // Steps over the current token in a rolled-back probe and asks whether whitespace precedes the
    // next one.
    Marker m = b.mark();
    b.advanceLexer();
    boolean r = isWhiteSpace(b, 0);
    m.rollbackTo();
    return r;
  }

  // type_annotation ::= ':' type_element ['...']
  static boolean type_annotation(PsiBuilder b, int l) {
    if (!nextTokenIs(b, COLON)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, COLON);
    // t marks where the type starts so that a following '...' can wrap it in an
    // ELLIPSIS_TYPE_ELEMENT; ellipsis_type_suffix closes or drops it.
    Marker t = b.mark();
    // A missing type leaves an EMPTY_TYPE_ELEMENT, which a '...' may still wrap.
    if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
    ellipsis_type_suffix(b, l + 1, t);
    exit_section_(b, m, TYPE_ANNOTATION, true);
    return true;
  }

  // ---------------------------------------------------------------------------------------------
  // Attributes and modifiers

  // attributes ::= (attribute | declaration_specifier)*
  static boolean attributes(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "attributes")) return false;
    // Always succeeds; with no attribute or modifier it still leaves an empty ATTRIBUTES node.
    Marker m = enter_section_(b);
    while (attribute(b, l + 1) || declaration_specifier(b, l + 1)) ;
    exit_section_(b, m, ATTRIBUTES, true);
    return true;
  }

  // Attributes that are not empty; used where attributes stand without a declaration.
  static boolean attributes_not_empty(PsiBuilder b, int l) {
    if (!nextTokenIs(b, AT)) return false;
    return attributes(b, l);
  }

  // type_attributes ::= (attribute | '__owned' | '__shared')*
  public static boolean type_attributes(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "type_attributes")) return false;
    Marker m = enter_section_(b);
    while (true) {
      if (attribute(b, l + 1)) continue;
      // Only these two identifiers act as specifiers before a type; other words such as isolated
      // are left to type_element_body.
      if (isId(b, "__owned") || isId(b, "__shared")) {
        Marker s = enter_section_(b);
        consumeToken(b, IDENTIFIER);
        exit_section_(b, s, DECLARATION_SPECIFIER, true);
        continue;
      }
      break;
    }
    exit_section_(b, m, ATTRIBUTES, true);
    return true;
  }

  // attribute ::= '@' (builtin_attribute | custom_attribute)
  static boolean attribute(PsiBuilder b, int l) {
    if (!nextTokenIs(b, AT)) return false;
    IElementType next = b.lookAhead(1);
    // '@' must be followed by a name token, or the rule leaves it alone.
    if (next != IDENTIFIER && !KEYWORD_NAMES.contains(next)) return false;
    // The probe steps over '@' so isBuiltInAttribute can look at the name, then rolls back; both
    // branches parse again from the '@'.
    Marker probe = b.mark();
    consumeToken(b, AT);
    boolean builtIn = isBuiltInAttribute(b, l + 1);
    probe.rollbackTo();
    return builtIn ? builtin_attribute(b, l + 1) : custom_attribute_with_arguments(b, l + 1);
  }

  // builtin_attribute ::= '@' IDENTIFIER [attribute_argument_clause]
  static boolean builtin_attribute(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    consumeToken(b, AT);
    // Whether the attribute needs arguments is asked before its name is consumed, while the
    // builder still stands on the name.
    boolean needsArguments = attributeNeedsParentheses(b, l + 1);
    b.advanceLexer();
    // Arguments count only when '(' touches the name; a required list that is missing or spaced
    // off is reported.
    if (nextTokenIs(b, L_PAREN) && glued(b)) {
      attribute_argument_clause(b, l + 1);
    }
    else if (needsArguments) {
      b.error("'(' expected");
    }
    exit_section_(b, m, ATTRIBUTE, true);
    return true;
  }

  // attribute_argument_clause ::= '(' [attribute_argument (',' attribute_argument)*] ')'
  static boolean attribute_argument_clause(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    consumeToken(b, L_PAREN);
    while (!b.eof() && !nextTokenIs(b, R_PAREN)) {
      // A value attribute_argument cannot parse is skipped with balanced brackets up to the next
      // ',' or ')'; if nothing could be skipped the loop ends.
      if (!attribute_argument(b, l + 1)) {
        if (!balanced_tokens_until(b, COMMA, R_PAREN)) break;
      }
      if (!consumeToken(b, COMMA)) break;
    }
    expect(b, R_PAREN, "')'");
    exit_section_(b, m, ATTRIBUTE_ARGUMENT_CLAUSE, true);
    return true;
  }

  // attribute_argument ::= [attribute_argument_label ':'] attribute_argument_value
  //                      | platform_name [platform_version]
  static boolean attribute_argument(PsiBuilder b, int l) {
    // An empty slot, before ',' or ')', yields no argument.
    if (nextTokenIs(b, R_PAREN) || nextTokenIs(b, COMMA)) return false;
    Marker m = enter_section_(b);
    IElementType t = b.getTokenType();
    boolean r;
    // 'label:' starts a labelled argument; the value may be absent, so 'perform:' alone is still a
    // successful argument.
    if ((NAMES.contains(t)) && b.lookAhead(1) == COLON) {
      Marker label = enter_section_(b);
      b.advanceLexer();
      exit_section_(b, label, ATTRIBUTE_ARGUMENT_LABEL, true);
      consumeToken(b, COLON);
      // the value may be missing or hold the further selector pieces, as in @objc(perform:with:)
      attribute_argument_value(b, l + 1);
      r = true;
    }
    else if ((t == IDENTIFIER || t == OPERATOR_HEAD) && NUMBER_LITERALS.contains(b.lookAhead(1))) {
      // A name directly followed by a number is a platform with a version, as in 'iOS 13'; the
      // section is rolled back and availability_argument parses it instead.
      exit_section_(b, m, null, false);
      return availability_argument(b, l + 1);
    }
    else {
      r = attribute_argument_value(b, l + 1);
    }
    exit_section_(b, m, ATTRIBUTE_ARGUMENT, r);
    return r;
  }

  // attribute_argument_value ::= balanced tokens up to ',' or ')'
  static boolean attribute_argument_value(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    boolean r;
    // A string that fills the value alone, with ',' or ')' right after it, becomes one STRING
    // child; the probe parses it once to find out, then rolls back so it is parsed again inside
    // the value node.
    if (STRING_BEGINS.contains(b.getTokenType()) && (b.lookAhead(1) == null || true)) {
      Marker probe = b.mark();
      string(b, l + 1);
      boolean alone = nextTokenIs(b, COMMA) || nextTokenIs(b, R_PAREN);
      probe.rollbackTo();
      if (alone) {
        string(b, l + 1);
        exit_section_(b, m, ATTRIBUTE_ARGUMENT_VALUE, true);
        return true;
      }
    }
    // Otherwise the raw tokens up to ',' or ')' are taken; an empty run gives false and rolls the
    // value node back.
    r = attribute_value_tokens(b, l + 1);
    exit_section_(b, m, ATTRIBUTE_ARGUMENT_VALUE, r);
    return r;
  }

  // The tokens of an attribute argument value up to ',' or ')' outside brackets; operators become
  // OPERATOR_SIGN nodes and string literals STRING nodes.
  static boolean attribute_value_tokens(PsiBuilder b, int l) {
    // depth counts open brackets of all three kinds; a closer at depth 0 is the argument list's
    // own ')' and ends the scan. In 'x: [a, b]' the ', b' stays inside because depth is 1 there.
    int depth = 0;
    int start = current_position_(b);
    while (!b.eof()) {
      IElementType t = b.getTokenType();
      if (depth == 0 && (t == COMMA || t == R_PAREN)) break;
      if (t == L_PAREN || t == L_BRACKET || t == L_CURLY) depth++;
      if (t == R_PAREN || t == R_BRACKET || t == R_CURLY) {
        if (depth == 0) break;
        depth--;
      }
      // Strings and operators are parsed as whole nodes, and continue skips the plain advance
      // below since they already moved the builder.
      if (STRING_BEGINS.contains(t)) {
        string(b, l + 1);
        continue;
      }
      if (OP_HEADS.contains(t)) {
        operator_sign(b, l + 1);
        continue;
      }
      b.advanceLexer();
    }
    // True only if at least one token was consumed.
    return current_position_(b) > start;
  }

  // Consumes tokens with balanced brackets until one of the stop tokens at depth 0.
  static boolean balanced_tokens_until(PsiBuilder b, IElementType stop1, IElementType stop2) {
    // The same bracket counting without building nodes; a closer at depth 0 also stops the scan,
    // so an unbalanced ')' is never consumed. Callers may pass one token as both stops.
    int depth = 0;
    int start = current_position_(b);
    while (!b.eof()) {
      IElementType t = b.getTokenType();
      if (depth == 0 && (t == stop1 || t == stop2)) break;
      if (t == L_PAREN || t == L_BRACKET || t == L_CURLY) depth++;
      if (t == R_PAREN || t == R_BRACKET || t == R_CURLY) {
        if (depth == 0) break;
        depth--;
      }
      b.advanceLexer();
    }
    return current_position_(b) > start;
  }

  // Skips a broken list item up to the next ',' or the closing token; gives up (returning false)
  // at a brace or semicolon outside brackets, where a body or the next statement begins.
  static boolean recover_list_item(PsiBuilder b, IElementType close) {
    // Braces are not counted here: a '{', '}' or ';' at depth 0 ends recovery with false. In
    // '(#bad, x: Int)' the broken first item skips '#' and bad, stops at ',' with true, and x is
    // parsed next.
    int depth = 0;
    while (!b.eof()) {
      IElementType t = b.getTokenType();
      if (depth == 0 && (t == COMMA || t == close)) return true;
      if (depth == 0 && (t == L_CURLY || t == R_CURLY || t == SEMICOLON)) return false;
      if (t == L_PAREN || t == L_BRACKET) depth++;
      if (t == R_PAREN || t == R_BRACKET) {
        // An unmatched ')' or ']' means the enclosing list ended before its expected closer.
        if (depth == 0) return false;
        depth--;
      }
      b.advanceLexer();
    }
    return false;
  }

  // custom_attribute_with_arguments ::= custom_attribute [parenthesized_argument_list]
  static boolean custom_attribute_with_arguments(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    custom_attribute(b, l + 1);
    // A glued '(' makes the attribute and its arguments one ATTRIBUTE_INITIALIZER; otherwise the
    // outer marker is dropped and the CUSTOM_ATTRIBUTE stands alone.
    if (nextTokenIs(b, L_PAREN) && glued(b)) {
      parenthesized_argument_list(b, l + 1);
      exit_section_(b, m, ATTRIBUTE_INITIALIZER, true);
    }
    else {
      exit_section_(b, m, null, true);
    }
    return true;
  }

  // custom_attribute ::= '@' [attribute_qualifier '.'] IDENTIFIER [generic_argument_clause]
  static boolean custom_attribute(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    consumeToken(b, AT);
    // A qualifier exists when '.' follows the first name with no whitespace before the dot. Each
    // further name-and-dot pair wraps the qualifier so far, so in '@A.B.C' the qualifier is (A).B
    // and the name is C.
    if (b.lookAhead(1) == DOT && glued_at_next(b)) {
      Marker q = b.mark();
      b.advanceLexer();
      while (nextTokenIs(b, DOT) && b.lookAhead(2) == DOT) {
        q.done(ATTRIBUTE_QUALIFIER);
        q = q.precede();
        consumeToken(b, DOT);
        b.advanceLexer();
      }
      q.done(ATTRIBUTE_QUALIFIER);
      consumeToken(b, DOT);
    }
    // Consumes the attribute name itself, whatever its token type.
    b.advanceLexer();
    // Generic arguments count only when '<' touches the name, as in '@Wrapper<Int>'.
    if (nextTokenIs(b, LESS) && glued(b)) generic_argument_clause(b, l + 1);
    exit_section_(b, m, CUSTOM_ATTRIBUTE, true);
    return true;
  }

  static boolean glued_at_next(PsiBuilder b) {
    // Looks one token ahead: true when the token after the current one has no whitespace before
    // it.
    Marker m = b.mark();
    b.advanceLexer();
    boolean r = !isWhiteSpace(b, 0);
    m.rollbackTo();
    return r;
  }

  // declaration_specifier ::= modifier ['(' IDENTIFIER ')']
  static boolean declaration_specifier(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    boolean r;
    // Access-level tokens and static are always taken as modifiers here.
    if (t == PRIVATE || t == FILEPRIVATE || t == INTERNAL || t == PUBLIC || t == STATIC) {
      r = true;
    }
    else if (t == CLASS) {
      // 'class' is a modifier only before another declaration keyword or modifier
      IElementType next = b.lookAhead(1);
      // class is a modifier before func, var, let, subscript, class, static, typealias, init, an
      // access token or a confirmed modifier word; 'class Foo' is left for type_declaration.
      r = next == FUNC || next == VAR || next == LET || next == SUBSCRIPT || next == CLASS || next == STATIC
          || next == TYPEALIAS || ACCESS_TOKENS.contains(next) || next == INIT
          || next == IDENTIFIER && modifier_word_at(b, 1);
    }
    else if (t == IDENTIFIER && MODIFIER_WORDS.contains(b.getTokenText())) {
      // prefix/postfix/infix before 'operator' are the operator's kind, not a modifier
      r = b.lookAhead(1) != OPERATOR && modifier_word_at(b, 0);
    }
    else {
      r = false;
    }
    if (!r) return false;
    Marker m = enter_section_(b);
    b.advanceLexer();
    // A specifier parameter like private(set) needs a glued '(', one name and ')'; anything longer
    // is left alone.
    if (nextTokenIs(b, L_PAREN) && glued(b) && NAMES.contains(b.lookAhead(1)) && b.lookAhead(2) == R_PAREN) {
      Marker p = enter_section_(b);
      consumeToken(b, L_PAREN);
      b.advanceLexer();
      consumeToken(b, R_PAREN);
      exit_section_(b, p, DECLARATION_SPECIFIER_PARAMETER, true);
    }
    exit_section_(b, m, DECLARATION_SPECIFIER, true);
    return true;
  }

  // A modifier word stands as a modifier when a declaration or another modifier follows it.
  static boolean modifier_word_at(PsiBuilder b, int steps) {
    // Works on a probe that is rolled back, so nothing is consumed whatever the answer.
    Marker m = b.mark();
    for (int i = 0; i < steps; i++) b.advanceLexer();
    boolean r = false;
    if (b.getTokenType() == IDENTIFIER && MODIFIER_WORDS.contains(b.getTokenText())) {
      b.advanceLexer();
      boolean parameter = false;
      // Skips a glued parenthesized word after the modifier; parameter records that it was there.
      if (nextTokenIs(b, L_PAREN) && glued(b) && b.lookAhead(2) == R_PAREN) {
        b.advanceLexer();
        b.advanceLexer();
        b.advanceLexer();
        parameter = true;
      }
      IElementType t = b.getTokenType();
      if (t != null && isLineFeedAfterModifier(b) && parameter) {
        // "open(url)" on a line of its own is a call
        r = false;
      }
      else if (t != null && !isLineFeedAfterModifier(b)) {
        // On the same line a declaration keyword, an access token, '@', another modifier or actor
        // or macro confirms the modifier: 'final class', 'nonisolated public', 'distributed
        // actor'.
        r = DECLARATION_KEYWORDS.contains(t) || ACCESS_TOKENS.contains(t) || t == AT
            || t == IDENTIFIER && (MODIFIER_WORDS.contains(b.getTokenText())
                                   || CONTEXTUAL_DECLARATION_WORDS.contains(b.getTokenText()));
      }
      else if (t != null) {
        // After a line break only declaration keywords and access tokens confirm it, so 'lazy'
        // followed by a name on the next line stays two expressions.
        r = DECLARATION_KEYWORDS.contains(t) || ACCESS_TOKENS.contains(t);
      }
    }
    m.rollbackTo();
    return r;
  }

  static boolean isLineFeedAfterModifier(PsiBuilder b) {
    return isLineFeed(b, 0);
  }

  // ---------------------------------------------------------------------------------------------
  // Declarations

  // declaration ::= attributes (import | variable | function | initializer | deinitializer | subscript
  //                 | type declaration | extension | typealias | associatedtype | operator | precedencegroup
  //                 | enum case clause)
  public static boolean declaration(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "declaration")) return false;
    // declaration_start screens the first tokens without consuming, so non-declarations fail here
    // before any marker is made.
    if (!declaration_start(b)) return false;
    Marker m = enter_section_(b);
    // Attributes and modifiers are parsed before the keyword is read, so t below is the token
    // after them.
    attributes(b, l + 1);
    IElementType t = b.getTokenType();
    // Each kind parser consumes its keyword and returns the element type that closes the outer
    // marker; null means no kind matched.
    IElementType type = null;
    if (t == IMPORT) type = import_declaration(b, l + 1);
    else if (t == LET || t == VAR) type = variable_declaration(b, l + 1);
    else if (t == FUNC) type = function_declaration(b, l + 1);
    else if (t == INIT) type = initializer_declaration(b, l + 1);
    else if (t == DEINIT) type = deinitializer_declaration(b, l + 1);
    else if (t == SUBSCRIPT) type = subscript_declaration(b, l + 1);
    else if (t == CLASS) type = type_declaration(b, l + 1, CLASS_DECLARATION);
    else if (t == STRUCT) type = type_declaration(b, l + 1, STRUCT_DECLARATION);
    else if (t == ENUM) type = type_declaration(b, l + 1, ENUM_DECLARATION);
    else if (t == PROTOCOL) type = type_declaration(b, l + 1, PROTOCOL_DECLARATION);
    else if (t == IDENTIFIER && isId(b, "actor")) type = type_declaration(b, l + 1, ACTOR_DECLARATION);
    else if (t == EXTENSION) type = extension_declaration(b, l + 1);
    else if (t == TYPEALIAS) type = typealias_declaration(b, l + 1);
    else if (t == ASSOCIATEDTYPE) type = associated_type_declaration(b, l + 1);
    else if (t == OPERATOR || t == IDENTIFIER && b.lookAhead(1) == OPERATOR) type = operator_declaration(b, l + 1);
    else if (t == PRECEDENCEGROUP) type = precedence_group_declaration(b, l + 1);
    else if (t == CASE) type = enum_case_clause(b, l + 1);
    else if (t == IDENTIFIER && isId(b, "macro") && NAMES.contains(b.lookAhead(1))) type = macro_declaration(b, l + 1);
    // Reached when only modifiers or attributes came before a non-declaration, as in 'private x';
    // the rollback takes them back so statement can try other forms.
    if (type == null) {
      exit_section_(b, m, null, false);
      return false;
    }
    exit_section_(b, m, type, true);
    return true;
  }

  // Whether a declaration can start here: attributes, modifiers or a declaration keyword.
  static boolean declaration_start(PsiBuilder b) {
    IElementType t = b.getTokenType();
    if (t == null) return false;
    // '@' starts a declaration only when a declaration follows the whole attribute list.
    if (t == AT) return attribute_starts_declaration(b);
    // 'case' and 'class' are passed on at once; declaration decides what they start.
    if (t == CASE) return true;
    if (t == CLASS) return true;
    if (DECLARATION_KEYWORDS.contains(t) || ACCESS_TOKENS.contains(t)) return true;
    if (t == IDENTIFIER) {
      String text = b.getTokenText();
      // actor is a declaration only when a name other than 'in' follows on the same line, so a
      // variable named actor still parses as an expression.
      if ("actor".equals(text)) return NAMES.contains(b.lookAhead(1)) && b.lookAhead(1) != IN && !isLineFeedAt(b, 1);
      // macro needs an identifier on the same line after it.
      if ("macro".equals(text)) return b.lookAhead(1) == IDENTIFIER && !isLineFeedAt(b, 1);
      // A modifier word counts when modifier_word_at confirms it or 'operator' follows, as in
      // 'prefix operator'.
      if (MODIFIER_WORDS.contains(text)) return modifier_word_at(b, 0) || b.lookAhead(1) == OPERATOR;
    }
    return false;
  }

  static boolean isLineFeedAt(PsiBuilder b, int steps) {
    // The probe pattern of isIdAt: step forward, ask isLineFeed at the new position, roll back.
    Marker m = b.mark();
    for (int i = 0; i < steps; i++) b.advanceLexer();
    boolean r = isLineFeed(b, 0);
    m.rollbackTo();
    return r;
  }

  // '@' starts a declaration when, after the attributes, a declaration follows.
  static boolean attribute_starts_declaration(PsiBuilder b) {
    Marker m = b.mark();
    while (attribute(b, 1)) ;
    boolean r = !nextTokenIs(b, AT) && declaration_start(b);
    m.rollbackTo();
    return r;
  }

  // import_declaration ::= 'import' [import_kind] import_path
  static IElementType import_declaration(PsiBuilder b, int l) {
    consumeToken(b, IMPORT);
    IElementType t = b.getTokenType();
    // An import kind is taken only when a name follows it; in 'import struct Mod.Point' struct
    // becomes the IMPORT_KIND node.
    if ((t == TYPEALIAS || t == STRUCT || t == CLASS || t == ENUM || t == PROTOCOL || t == LET || t == VAR
         || t == FUNC) && NAMES.contains(b.lookAhead(1))) {
      Marker k = enter_section_(b);
      b.advanceLexer();
      exit_section_(b, k, IMPORT_KIND, true);
    }
    // The declaration node is returned even without a path, after the error.
    if (!import_path(b, l + 1)) b.error("Module name expected");
    return IMPORT_DECLARATION;
  }

  // import_path ::= name ('.' name)*, nested to the left
  static boolean import_path(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    // Operator characters may also start a path segment; import_path_name reads them as an
    // operator sign.
    if (!NAMES.contains(t) && !OP_HEADS.contains(t)) return false;
    Marker m = b.mark();
    import_path_name(b);
    // Segments must be joined by a '.' with no whitespace before it, and each one wraps the path
    // so far: 'A.B.C' nests three IMPORT_PATH nodes with A innermost.
    while (nextTokenIs(b, DOT) && glued(b) && (NAMES.contains(b.lookAhead(1)) || OP_HEADS.contains(b.lookAhead(1)))) {
      m.done(IMPORT_PATH);
      m = m.precede();
      consumeToken(b, DOT);
      import_path_name(b);
    }
    m.done(IMPORT_PATH);
    return true;
  }

  static void import_path_name(PsiBuilder b) {
    if (OP_HEADS.contains(b.getTokenType())) operator_sign(b, 0);
    else b.advanceLexer();
  }

  // variable_declaration ::= ('let' | 'var') pattern_initializer (',' pattern_initializer)*
  static IElementType variable_declaration(PsiBuilder b, int l) {
    // Consumes let or var.
    b.advanceLexer();
    do {
      // Bindings are separated by commas, as in 'let a = 1, b = 2'; a failed binding is reported
      // and ends the list.
      if (!pattern_initializer(b, l + 1)) {
        b.error("Pattern expected");
        break;
      }
    }
    while (consumeToken(b, COMMA));
    return VARIABLE_DECLARATION;
  }

  // variable_accessors ::= modifier_block | implicit_getter_clause
  static boolean variable_accessors(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_CURLY)) return false;
    // An accessor block such as '{ get set }' or '{ didSet { } }' becomes a MODIFIER_BLOCK; any
    // other '{' is a getter body written without 'get'.
    if (accessor_block_follows(b)) return modifier_block(b, l + 1);
    Marker m = enter_section_(b);
    // The implicit getter first gets an empty ATTRIBUTES node, so it starts with an ATTRIBUTES
    // child as explicit accessor clauses do.
    emptyNode(b, ATTRIBUTES);
    lazy_code_block(b, l + 1);
    exit_section_(b, m, IMPLICIT_GETTER_CLAUSE, true);
    return true;
  }

  // After '{': get, set, willSet, didSet, an attribute or a mutating modifier start accessors.
  static boolean accessor_block_follows(PsiBuilder b) {
    IElementType t = b.lookAhead(1);
    // After '{', '@' always means accessors, and 'init' does when its own '{' follows; an empty '{
    // }' is a getter body.
    if (t == AT || t == INIT) return t == AT || b.lookAhead(2) == L_CURLY;
    if (t == R_CURLY) return false;
    if (t != IDENTIFIER) return false;
    // Reads the text of the token after '{' in a rolled-back probe, since lookAhead gives only
    // types.
    Marker m = b.mark();
    b.advanceLexer();
    String text = b.getTokenText();
    m.rollbackTo();
    return ACCESSOR_WORDS.contains(text) || "mutating".equals(text) || "nonmutating".equals(text);
  }

  // modifier_block ::= '{' modifier_clause* '}'
  static boolean modifier_block(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    consumeToken(b, L_CURLY);
    while (!b.eof() && !nextTokenIs(b, R_CURLY)) {
      // Each accessor may be followed by an optional ';'.
      if (modifier_clause(b, l + 1)) {
        consumeToken(b, SEMICOLON);
        continue;
      }
      // A '#if' inside the block holds accessors; any other token is skipped singly so the loop
      // reaches '}'.
      if (nextTokenIs(b, COND_IF) && if_directive(b, l + 1, DirectiveContent.ACCESSORS)) continue;
      if (end_of_directive_body(b, l)) break;
      consumeOneToken(b, l + 1);
    }
    expect(b, R_CURLY, "'}'");
    exit_section_(b, m, MODIFIER_BLOCK, true);
    return true;
  }

  // modifier_clause ::= attributes ('get' | 'set' | 'willSet' | 'didSet' | ...) ['(' name ')'] [async_throws_clause] [code block]
  static boolean modifier_clause(PsiBuilder b, int l) {
    // The probe parses leading attributes only to see the word after them, then rolls back so the
    // real parse can put them inside the clause node.
    Marker probe = b.mark();
    attributes(b, l + 1);
    boolean r = nextTokenIs(b, INIT) || b.getTokenType() == IDENTIFIER && ACCESSOR_WORDS.contains(b.getTokenText());
    probe.rollbackTo();
    if (!r) return false;
    Marker m = enter_section_(b);
    attributes(b, l + 1);
    String word = nextTokenIs(b, INIT) ? "init" : b.getTokenText();
    IElementType type;
    IElementType implicitParameter = null;
    // The word picks the node type; _read, _modify, unsafeAddress, unsafeMutableAddress and init
    // fall to GETTER_CLAUSE at the end of the chain.
    if ("get".equals(word)) type = GETTER_CLAUSE;
    else if ("set".equals(word)) {
      type = SETTER_CLAUSE;
      implicitParameter = IMPLICIT_PARAMETER_SET;
    }
    else if ("willSet".equals(word)) {
      type = WILL_SET_CLAUSE;
      implicitParameter = IMPLICIT_PARAMETER_WILL_SET;
    }
    else if ("didSet".equals(word)) {
      type = DID_SET_CLAUSE;
      implicitParameter = IMPLICIT_PARAMETER_DID_SET;
    }
    else type = GETTER_CLAUSE;
    // the implicit parameter (newValue, oldValue) is the accessor's keyword, as the soft-keyword pass colors it
    Marker keyword = implicitParameter != null ? b.mark() : null;
    // Consumes the accessor word; for set, willSet and didSet the marker above turns that word
    // into the implicit-parameter node.
    b.advanceLexer();
    if (keyword != null) keyword.done(implicitParameter);
    // 'set(newName)' names the parameter; a single name is read, and anything else is reported.
    if (nextTokenIs(b, L_PAREN)) {
      consumeToken(b, L_PAREN);
      if (NAMES.contains(b.getTokenType())) {
        Marker p = enter_section_(b);
        b.advanceLexer();
        exit_section_(b, p, IDENTIFIER_PATTERN, true);
      }
      else {
        b.error("Name expected");
      }
      expect(b, R_PAREN, "')'");
    }
    async_throws_clause(b, l + 1);
    // The body is optional, so requirements like '{ get set }' parse.
    lazy_code_block(b, l + 1);
    exit_section_(b, m, type, true);
    return true;
  }

  // function_declaration ::= 'func' (name | operator_sign) [generic_parameter_clause] parameter_clause
  //                          [async_throws_clause] [function_result] [requirement_clause] [body]
  static IElementType function_declaration(PsiBuilder b, int l) {
    consumeToken(b, FUNC);
    IElementType t = b.getTokenType();
    // The name may be any NAMES token or an operator, as in 'func +'; otherwise an EMPTY_NAME
    // marks the gap and the signature is still read.
    if (NAMES.contains(t)) b.advanceLexer();
    else if (OP_CHARS.contains(t)) operator_sign(b, l + 1);
    else emptyName(b, "Function name");
    if (nextTokenIs(b, LESS)) generic_parameter_clause(b, l + 1);
    // A missing parameter list is reported, yet the effects, result type and body are still read.
    if (!parameter_clause(b, l + 1)) b.error("'(' expected");
    async_throws_clause(b, l + 1);
    function_result(b, l + 1);
    requirement_clause(b, l + 1);
    // The body is lazy and optional, so a requirement ends after its signature.
    lazy_code_block(b, l + 1);
    return FUNCTION_DECLARATION;
  }

  // initializer_declaration ::= 'init' ['?' | '!'] [generic_parameter_clause] parameter_clause
  //                             [async_throws_clause] [requirement_clause] [body]
  static IElementType initializer_declaration(PsiBuilder b, int l) {
    consumeToken(b, INIT);
    // 'init?' and 'init!' need the mark to touch 'init'.
    if ((nextTokenIs(b, QUESTION_MARK) || nextTokenIs(b, EXCL)) && glued(b)) b.advanceLexer();
    if (nextTokenIs(b, LESS)) generic_parameter_clause(b, l + 1);
    if (!parameter_clause(b, l + 1)) b.error("'(' expected");
    async_throws_clause(b, l + 1);
    requirement_clause(b, l + 1);
    lazy_code_block(b, l + 1);
    return INITIALIZER_DECLARATION;
  }

  // deinitializer_declaration ::= 'deinit' [body]
  static IElementType deinitializer_declaration(PsiBuilder b, int l) {
    consumeToken(b, DEINIT);
    lazy_code_block(b, l + 1);
    return DEINITIALIZER_DECLARATION;
  }

  // subscript_declaration ::= 'subscript' [generic_parameter_clause] parameter_clause function_result
  //                           [requirement_clause] [variable_accessors]
  static IElementType subscript_declaration(PsiBuilder b, int l) {
    consumeToken(b, SUBSCRIPT);
    if (nextTokenIs(b, LESS)) generic_parameter_clause(b, l + 1);
    if (!parameter_clause(b, l + 1)) b.error("'(' expected");
    // A subscript needs a result type, so a missing '->' is reported.
    if (!function_result(b, l + 1)) b.error("'->' expected");
    requirement_clause(b, l + 1);
    // The body goes through variable_accessors: either accessor clauses or a plain getter body.
    variable_accessors(b, l + 1);
    return SUBSCRIPT_DECLARATION;
  }

  // macro_declaration ::= 'macro' name [generic_parameter_clause] parameter_clause [function_result] ['=' expression]
  static IElementType macro_declaration(PsiBuilder b, int l) {
    // declaration has checked 'macro' and the name after it, so both are consumed without tests.
    consumeToken(b, IDENTIFIER);
    b.advanceLexer();
    if (nextTokenIs(b, LESS)) generic_parameter_clause(b, l + 1);
    parameter_clause(b, l + 1);
    function_result(b, l + 1);
    // A definition like '= #externalMacro(...)' is read as an initializer; the whole is closed as
    // a FUNCTION_DECLARATION.
    initializer(b, l + 1);
    requirement_clause(b, l + 1);
    return FUNCTION_DECLARATION;
  }

  // type_declaration ::= keyword name [generic_parameter_clause] [type_inheritance_clause] [requirement_clause] type_body
  static IElementType type_declaration(PsiBuilder b, int l, IElementType type) {
    // Consumes the keyword (class, struct, enum, protocol or the identifier actor); the element
    // type comes from the caller.
    b.advanceLexer();
    if (NAMES.contains(b.getTokenType())) b.advanceLexer();
    else emptyName(b, "Name");
    if (nextTokenIs(b, LESS)) generic_parameter_clause(b, l + 1);
    type_inheritance_clause(b, l + 1);
    requirement_clause(b, l + 1);
    // type_body reports a missing '{' itself.
    type_body(b, l + 1);
    return type;
  }

  // extension_declaration ::= 'extension' type_element [type_inheritance_clause] [requirement_clause] type_body
  static IElementType extension_declaration(PsiBuilder b, int l) {
    consumeToken(b, EXTENSION);
    // The extended type may be any type element, and a where clause can follow it.
    if (!type_element(b, l + 1)) b.error("Type expected");
    type_inheritance_clause(b, l + 1);
    requirement_clause(b, l + 1);
    type_body(b, l + 1);
    return EXTENSION_DECLARATION;
  }

  // type_body ::= '{' statement_list '}'; the members are children of the declaration
  static boolean type_body(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_CURLY)) {
      b.error("'{' expected");
      return false;
    }
    consumeToken(b, L_CURLY);
    // Members use type_member as the item rule, so only tokens that can open a member reach
    // statement; a stray expression is not parsed as a member.
    statement_list(b, l + 1, SwiftParser::end_of_block, SwiftParser::type_member);
    expect(b, R_CURLY, "'}'");
    return true;
  }

  // type_member ::= a statement that is no expression: a declaration, a directive, attributes, a '#' expansion
  // (a name typed in a type body stays a leaf of the type after an error, as the completion and template contexts expect)
  static boolean type_member(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    // Only '#', '#if', '@' or a declaration start reaches statement; any other token fails here
    // without consuming.
    if (t != HASH && t != COND_IF && t != AT && !declaration_start(b)) return false;
    return statement(b, l);
  }

  // typealias_declaration ::= 'typealias' name [generic_parameter_clause] type_assignment [requirement_clause]
  static IElementType typealias_declaration(PsiBuilder b, int l) {
    consumeToken(b, TYPEALIAS);
    if (NAMES.contains(b.getTokenType())) b.advanceLexer();
    else emptyName(b, "Name");
    if (nextTokenIs(b, LESS)) generic_parameter_clause(b, l + 1);
    // type_assignment is optional, so without '=' the alias has no target and no error is reported
    // here.
    type_assignment(b, l + 1);
    requirement_clause(b, l + 1);
    return TYPE_ALIAS_DECLARATION;
  }

  // type_assignment ::= '=' type_element
  static boolean type_assignment(PsiBuilder b, int l) {
    if (!nextTokenIs(b, EQUAL)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, EQUAL);
    if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
    exit_section_(b, m, TYPE_ASSIGNMENT, true);
    return true;
  }

  // associated_type_declaration ::= 'associatedtype' name [type_inheritance_clause] [type_assignment] [requirement_clause]
  static IElementType associated_type_declaration(PsiBuilder b, int l) {
    consumeToken(b, ASSOCIATEDTYPE);
    if (NAMES.contains(b.getTokenType())) b.advanceLexer();
    else emptyName(b, "Name");
    type_inheritance_clause(b, l + 1);
    type_assignment(b, l + 1);
    requirement_clause(b, l + 1);
    return ASSOCIATED_TYPE_DECLARATION;
  }

  // operator_declaration ::= [operator_kind] 'operator' operator_sign [':' precedence_group_name | '{' ... '}']
  static IElementType operator_declaration(PsiBuilder b, int l) {
    // An identifier before 'operator' becomes its OPERATOR_KIND node, as prefix, infix or postfix.
    if (nextTokenIs(b, IDENTIFIER)) {
      Marker k = enter_section_(b);
      b.advanceLexer();
      exit_section_(b, k, OPERATOR_KIND, true);
    }
    consumeToken(b, OPERATOR);
    if (!operator_sign(b, l + 1)) b.error("Operator expected");
    // After ':' come precedence group names or types, separated by commas; a bad entry is reported
    // and ends the list.
    if (consumeToken(b, COLON)) {
      do {
        if (nextTokenIs(b, IDENTIFIER)) {
          Marker n = enter_section_(b);
          b.advanceLexer();
          exit_section_(b, n, PRECEDENCE_GROUP_NAME, true);
        }
        else {
          if (!type_element(b, l + 1)) {
            b.error("Precedence group expected");
            break;
          }
        }
      }
      while (consumeToken(b, COMMA));
    }
    else if (nextTokenIs(b, L_CURLY) && !isLineFeed(b, l)) {
      // A brace body of clauses is read only when '{' is on the same line; tokens that are no
      // clause are skipped one at a time.
      consumeToken(b, L_CURLY);
      while (!b.eof() && !nextTokenIs(b, R_CURLY)) {
        if (!operator_declaration_clause(b, l + 1)) consumeOneToken(b, l + 1);
      }
      expect(b, R_CURLY, "'}'");
    }
    return OPERATOR_DECLARATION;
  }

  // precedence N | associativity (left|right|none) | assignment
  static boolean operator_declaration_clause(PsiBuilder b, int l) {
    if (isId(b, "precedence")) {
      Marker m = enter_section_(b);
      b.advanceLexer();
      // 'precedence' takes a number, as in 'precedence 140'.
      if (!consumeAny(b, NUMBER_LITERALS)) b.error("Number expected");
      exit_section_(b, m, PRECEDENCE_CLAUSE, true);
      return true;
    }
    if (isId(b, "associativity")) {
      Marker m = enter_section_(b);
      b.advanceLexer();
      if (!consumeToken(b, IDENTIFIER)) b.error("'left', 'right' or 'none' expected");
      exit_section_(b, m, ASSOCIATIVITY_CLAUSE, true);
      return true;
    }
    if (isId(b, "assignment")) {
      Marker m = enter_section_(b);
      b.advanceLexer();
      exit_section_(b, m, ASSIGNMENT_CLAUSE, true);
      return true;
    }
    return false;
  }

  // precedence_group_declaration ::= 'precedencegroup' name '{' precedence_group_attribute* '}'
  static IElementType precedence_group_declaration(PsiBuilder b, int l) {
    consumeToken(b, PRECEDENCEGROUP);
    if (!consumeToken(b, IDENTIFIER)) b.error("Name expected");
    if (expect(b, L_CURLY, "'{'")) {
      while (!b.eof() && !nextTokenIs(b, R_CURLY)) {
        // Tokens that are no attribute are skipped one at a time, so a bad attribute does not end
        // the group.
        if (!precedence_group_attribute(b, l + 1)) consumeOneToken(b, l + 1);
      }
      expect(b, R_CURLY, "'}'");
    }
    return PRECEDENCE_GROUP_DECLARATION;
  }

  // precedence_group_attribute ::= ('higherThan' | 'lowerThan') ':' names | 'assignment' ':' bool
  //                              | 'associativity' ':' IDENTIFIER
  static boolean precedence_group_attribute(PsiBuilder b, int l) {
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    // The word is read before it is consumed; any identifier is accepted, and the word only picks
    // the node type.
    String text = b.getTokenText();
    Marker m = enter_section_(b);
    IElementType type;
    b.advanceLexer();
    // colon guards the value parsing; without ':' only the error is left in the node.
    boolean colon = expect(b, COLON, "':'");
    if ("higherThan".equals(text) || "lowerThan".equals(text)) {
      type = PRECEDENCE_GROUP_RELATION;
      if (colon) {
        do {
          if (!nextTokenIs(b, IDENTIFIER)) {
            b.error("Precedence group expected");
            break;
          }
          Marker n = enter_section_(b);
          b.advanceLexer();
          exit_section_(b, n, PRECEDENCE_GROUP_NAME, true);
        }
        while (consumeToken(b, COMMA));
      }
    }
    else if ("assignment".equals(text)) {
      type = PRECEDENCE_GROUP_ASSIGNMENT;
      if (colon && !consumeToken(b, TRUE) && !consumeToken(b, FALSE)) b.error("'true' or 'false' expected");
    }
    else if ("associativity".equals(text)) {
      type = PRECEDENCE_GROUP_ASSOCIATIVITY;
      if (colon && !consumeToken(b, IDENTIFIER)) b.error("'left', 'right' or 'none' expected");
    }
    else {
      // Other words become a plain PRECEDENCE_GROUP_ATTRIBUTE with an optional name value.
      type = PRECEDENCE_GROUP_ATTRIBUTE;
      if (colon) consumeAny(b, NAMES);
    }
    exit_section_(b, m, type, true);
    return true;
  }

  // enum_case_clause ::= 'case' enum_case (',' enum_case)*
  static IElementType enum_case_clause(PsiBuilder b, int l) {
    consumeToken(b, CASE);
    // 'case a, b(Int), c = 3' gives one enum case node per name in a single clause.
    do {
      if (!enum_case(b, l + 1)) {
        b.error("Case name expected");
        break;
      }
    }
    while (consumeToken(b, COMMA));
    return ENUM_CASE_CLAUSE;
  }

  // enum_case ::= name (tuple_type_element | [initializer])
  static boolean enum_case(PsiBuilder b, int l) {
    if (!NAMES.contains(b.getTokenType())) return false;
    // A name with '(' next is a case with associated values, TAGGED_ENUM_CASE; the tuple type
    // reads labels, types and defaults.
    if (b.lookAhead(1) == L_PAREN) {
      Marker m = enter_section_(b);
      // Only a tagged case gets this empty ATTRIBUTES node ahead of its name.
      emptyNode(b, ATTRIBUTES);
      b.advanceLexer();
      tuple_type_element(b, l + 1);
      initializer(b, l + 1);
      exit_section_(b, m, TAGGED_ENUM_CASE, true);
      return true;
    }
    Marker m = enter_section_(b);
    b.advanceLexer();
    // '= value' sets a raw value; it is optional.
    initializer(b, l + 1);
    exit_section_(b, m, RAW_ENUM_CASE, true);
    return true;
  }

  // generic_parameter_clause ::= '<' generic_parameter (',' generic_parameter)* [requirement_clause] '>'
  static boolean generic_parameter_clause(PsiBuilder b, int l) {
    if (!nextTokenIs(b, LESS)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, LESS);
    // Parameters are read until '>' or a failure; a where clause inside the angle brackets is
    // allowed before the '>'.
    while (!b.eof() && !nextTokenIs(b, MORE)) {
      if (!generic_parameter(b, l + 1)) {
        b.error("Generic parameter expected");
        break;
      }
      if (!consumeToken(b, COMMA)) break;
    }
    requirement_clause(b, l + 1);
    expect(b, MORE, "'>'");
    exit_section_(b, m, GENERIC_PARAMETER_CLAUSE, true);
    return true;
  }

  // generic_parameter ::= [attributes] ['each'] name [':' type_element]
  static boolean generic_parameter(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    if (nextTokenIs(b, AT)) attributes(b, l + 1);
    // A leading 'each' or 'let' is stepped over when a name follows it, as in '<each T>'.
    if ((isId(b, "each") || b.getTokenType() == LET) && b.lookAhead(1) == IDENTIFIER) b.advanceLexer();
    boolean r = consumeAny(b, NAMES);
    // ':' adds a constraint; a missing type leaves an EMPTY_TYPE_ELEMENT.
    if (r && consumeToken(b, COLON)) {
      if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
    }
    exit_section_(b, m, GENERIC_PARAMETER, r);
    return r;
  }

  // type_inheritance_clause ::= ':' type_element (',' type_element)*
  static boolean type_inheritance_clause(PsiBuilder b, int l) {
    if (!nextTokenIs(b, COLON)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, COLON);
    do {
      // 'class' in the list is the class-only constraint and becomes a REFERENCE_TYPE_ELEMENT.
      if (nextTokenIs(b, CLASS)) {
        Marker c = enter_section_(b);
        consumeToken(b, CLASS);
        exit_section_(b, c, REFERENCE_TYPE_ELEMENT, true);
        // continue in a do-while jumps to the loop condition, so the comma after 'class' is still
        // consumed.
        continue;
      }
      if (!type_element(b, l + 1)) {
        b.error("Type expected");
        break;
      }
    }
    while (consumeToken(b, COMMA));
    exit_section_(b, m, TYPE_INHERITANCE_CLAUSE, true);
    return true;
  }

  // requirement_clause ::= 'where' requirement (',' requirement)*
  static boolean requirement_clause(PsiBuilder b, int l) {
    if (!nextTokenIs(b, WHERE)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, WHERE);
    do {
      // A failed requirement is reported and ends the clause.
      if (!requirement(b, l + 1)) {
        b.error("Requirement expected");
        break;
      }
    }
    while (consumeToken(b, COMMA));
    exit_section_(b, m, REQUIREMENT_CLAUSE, true);
    return true;
  }

  // requirement ::= type_element (':' type_element ('&' type_element)* | '==' type_element)
  static boolean requirement(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    boolean r = type_element(b, l + 1);
    // CONFORMANCE_REQUIREMENT is the default type and is kept even when neither ':' nor '=='
    // follows.
    IElementType type = CONFORMANCE_REQUIREMENT;
    if (r) {
      if (consumeToken(b, COLON)) {
        if (!type_element(b, l + 1)) b.error("Type expected");
      }
      else if (nextTokenIs(b, EQUAL) && b.lookAhead(1) == EQUAL) {
        // '==' arrives as two EQUAL tokens, and both are consumed here.
        type = SAME_TYPE_REQUIREMENT;
        consumeToken(b, EQUAL);
        consumeToken(b, EQUAL);
        if (!type_element(b, l + 1)) b.error("Type expected");
      }
      else {
        b.error("':' or '==' expected");
      }
    }
    exit_section_(b, m, type, r);
    return r;
  }

  // parameter_clause ::= '(' [parameter (',' parameter)*] ')'
  public static boolean parameter_clause(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_PAREN)) return false;
    // The section closes as PARAMETER_CLAUSE even with errors, since the exit passes true.
    Marker m = enter_section_(b, l, _NONE_, PARAMETER_CLAUSE, "<parameter clause>");
    consumeToken(b, L_PAREN);
    while (!b.eof() && !nextTokenIs(b, R_PAREN)) {
      // A broken parameter is reported, then recover_list_item skips to the next ',' or ')'; if it
      // meets a brace or ';' the list stops, so the body is not swallowed.
      if (!parameter(b, l + 1)) {
        b.error("Parameter expected");
        if (!recover_list_item(b, R_PAREN)) break;
      }
      if (!consumeToken(b, COMMA)) break;
    }
    expect(b, R_PAREN, "')'");
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // parameter ::= [attributes] name_pattern [name_pattern] type_annotation [initializer]
  public static boolean parameter(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parameter")) return false;
    Marker m = enter_section_(b, l, _NONE_, PARAMETER, "<parameter>");
    if (nextTokenIs(b, AT)) attributes(b, l + 1);
    boolean r = name_pattern(b, l + 1);
    if (r) {
      // A second name before ':' is the internal name after the argument label, as in 'at index:
      // Int'.
      if (!nextTokenIs(b, COLON)) name_pattern(b, l + 1);
      // A parameter needs a type; its absence is reported but the parameter stays.
      if (!type_annotation(b, l + 1)) b.error("':' expected");
      // A default value may follow, as in 'x: Int = 0'.
      initializer(b, l + 1);
    }
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // name_pattern ::= '_' | name
  static boolean name_pattern(PsiBuilder b, int l) {
    // '_' becomes a WILDCARD_PATTERN and any NAMES token an IDENTIFIER_PATTERN.
    if (isWildcard(b)) {
      Marker m = enter_section_(b);
      b.advanceLexer();
      exit_section_(b, m, WILDCARD_PATTERN, true);
      return true;
    }
    if (!NAMES.contains(b.getTokenType())) return false;
    Marker m = enter_section_(b);
    b.advanceLexer();
    exit_section_(b, m, IDENTIFIER_PATTERN, true);
    return true;
  }

  // A variadic `T...`: the ellipsis after a type element wraps it (marked at typeStart) into an ellipsis type element
  static void ellipsis_type_suffix(PsiBuilder b, int l, Marker typeStart) {
    if (ellipsis(b, l + 1)) typeStart.done(ELLIPSIS_TYPE_ELEMENT);
    else typeStart.drop();
  }

  // ellipsis ::= '.' '.' '.'
  static boolean ellipsis(PsiBuilder b, int l) {
    // Three DOT tokens in a row; spacing between them is not checked.
    if (!nextTokenIs(b, DOT) || b.lookAhead(1) != DOT || b.lookAhead(2) != DOT) return false;
    Marker m = enter_section_(b);
    consumeToken(b, DOT);
    consumeToken(b, DOT);
    consumeToken(b, DOT);
    exit_section_(b, m, ELLIPSIS, true);
    return true;
  }

  // async_throws_clause ::= ['async' | 'reasync'] [('throws' | 'rethrows') ['(' type_element ')']]
  static boolean async_throws_clause(PsiBuilder b, int l) {
    // async or reasync comes first, then an optional throws or rethrows; the rule fails without
    // consuming when neither kind starts it.
    boolean async = isId(b, "async") || isId(b, "reasync");
    IElementType t = b.getTokenType();
    if (!async && t != THROWS && t != RETHROWS) return false;
    Marker m = enter_section_(b);
    if (async) b.advanceLexer();
    if (consumeToken(b, THROWS) || consumeToken(b, RETHROWS)) {
      // A typed throws needs '(' glued to the keyword, as in 'throws(MyError)'.
      if (nextTokenIs(b, L_PAREN) && glued(b)) {
        consumeToken(b, L_PAREN);
        if (!type_element(b, l + 1)) b.error("Type expected");
        expect(b, R_PAREN, "')'");
      }
    }
    else if (isId(b, "async") && !async) {
      b.advanceLexer();
    }
    exit_section_(b, m, ASYNC_THROWS_CLAUSE, true);
    return true;
  }

  // function_result ::= '->' type_element
  static boolean function_result(PsiBuilder b, int l) {
    // '->' is two tokens, MINUS then MORE; arrow_follows does not check spacing between them.
    if (!arrow_follows(b)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, MINUS);
    consumeToken(b, MORE);
    // A missing result type leaves an EMPTY_TYPE_ELEMENT.
    if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
    exit_section_(b, m, FUNCTION_RESULT, true);
    return true;
  }

  static boolean arrow_follows(PsiBuilder b) {
    return nextTokenIs(b, MINUS) && b.lookAhead(1) == MORE;
  }

  // ---------------------------------------------------------------------------------------------
  // Types

  // type_element ::= <<parseTypeElementWithAttributes type_element_body>>
  public static boolean type_element(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "type_element")) return false;
    // type_start filters the first token, so a non-type fails before any attribute parsing starts.
    if (!type_start(b)) return false;
    // type_element_body is handed to parseTypeElementWithAttributes as the callback for the type
    // after any attributes.
    return parseTypeElementWithAttributes(b, l + 1, SwiftParser::type_element_body);
  }

  // type_fragment ::= type_element: the content of a type code fragment (the root is TYPE_FRAGMENT)
  static boolean type_fragment(PsiBuilder b, int l) {
    if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
    // Anything after the type is wrapped in one error element, so the fragment root spans its
    // whole text.
    if (!b.eof()) {
      Marker m = b.mark();
      while (!b.eof()) b.advanceLexer();
      m.error("Unexpected tokens after the type");
    }
    return true;
  }

  static boolean type_start(PsiBuilder b) {
    IElementType t = b.getTokenType();
    // The tokens the type rules can start with: names ('_' included, as an IDENTIFIER), Self, Any,
    // '(', '[', '@', inout, protocol and repeat.
    return t == IDENTIFIER || t == CLASS_SELF || t == ANY || t == L_PAREN || t == L_BRACKET || t == AT || t == INOUT
           || t == PROTOCOL || t == REPEAT;
  }

  // A missing type, kept in the tree as an error element.
  static boolean empty_type_element(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    // Type attributes written before a missing type are kept inside the empty element.
    if (nextTokenIs(b, AT)) type_attributes(b, l + 1);
    exit_section_(b, m, EMPTY_TYPE_ELEMENT, true);
    return true;
  }

  // type_element_body ::= ('some' | 'any') type | ('inout' | 'isolated' | ...) type | function_or_composition_type
  static boolean type_element_body(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "type_element_body")) return false;
    IElementType t = b.getTokenType();
    // Prefixes such as some, any and isolated are IDENTIFIER tokens; they count as prefixes only
    // when a name, '(', '[', '@', Self or Any follows, so a lone word like some stays a type name.
    if (t == IDENTIFIER && NAMES.contains(b.lookAhead(1)) || t == IDENTIFIER && b.lookAhead(1) == L_PAREN
        || t == IDENTIFIER && (b.lookAhead(1) == L_BRACKET || b.lookAhead(1) == AT || b.lookAhead(1) == CLASS_SELF || b.lookAhead(1) == ANY)) {
      String text = b.getTokenText();
      IElementType type = null;
      if ("some".equals(text)) type = SOME_TYPE_ELEMENT;
      else if ("any".equals(text)) type = ANY_TYPE_ELEMENT;
      else if ("isolated".equals(text) || "consuming".equals(text) || "borrowing".equals(text)
               || "__owned".equals(text) || "__shared".equals(text) || "sending".equals(text)) {
        type = INOUT_ISOLATED_TYPE_ELEMENT;
      }
      // Before '(' only the ownership-style words act as prefixes; 'some' or 'any' followed by '('
      // is read as a type name instead.
      if (type != null && !(b.lookAhead(1) == L_PAREN && type != INOUT_ISOLATED_TYPE_ELEMENT)) {
        Marker m = enter_section_(b);
        b.advanceLexer();
        if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
        exit_section_(b, m, type, true);
        return true;
      }
    }
    // inout is a keyword token and always prefixes the type after it.
    if (t == INOUT) {
      Marker m = enter_section_(b);
      consumeToken(b, INOUT);
      if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
      exit_section_(b, m, INOUT_ISOLATED_TYPE_ELEMENT, true);
      return true;
    }
    // 'repeat each T' or 'repeat T' is a pack expansion and closes as ELLIPSIS_TYPE_ELEMENT, the
    // same type as 'T...'.
    if (t == REPEAT) {
      Marker m = enter_section_(b);
      consumeToken(b, REPEAT);
      if (isId(b, "each") && b.lookAhead(1) == IDENTIFIER) b.advanceLexer(); // a pack expansion: repeat each T
      if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
      exit_section_(b, m, ELLIPSIS_TYPE_ELEMENT, true);
      return true;
    }
    return function_type_element(b, l + 1);
  }

  // function_type_element ::= composition_type [async_throws_clause] ['->' type_element]
  static boolean function_type_element(PsiBuilder b, int l) {
    Marker m = b.mark();
    if (!composition_type_element(b, l + 1)) {
      m.drop();
      return false;
    }
    // async, throws or '->' may follow the operand; the probe parses the effects and checks for
    // '->' after them, then rolls back, so effects without an arrow stay unconsumed.
    if (isId(b, "async") || nextTokenIs(b, THROWS) || nextTokenIs(b, RETHROWS) || arrow_follows(b)) {
      Marker probe = b.mark();
      async_throws_clause(b, l + 1);
      boolean arrow = arrow_follows(b);
      probe.rollbackTo();
      if (arrow) {
        async_throws_clause(b, l + 1);
        consumeToken(b, MINUS);
        consumeToken(b, MORE);
        if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
        // The marker opened before the operand, so the function type wraps parameters, effects,
        // arrow and result, as in '(Int) async -> Void'.
        m.done(FUNCTION_TYPE_ELEMENT);
        return true;
      }
    }
    m.drop();
    return true;
  }

  // composition_type ::= postfix_type ('&' postfix_type)*
  static boolean composition_type_element(PsiBuilder b, int l) {
    Marker m = b.mark();
    if (!postfix_type_element(b, l + 1)) {
      m.drop();
      return false;
    }
    boolean composition = false;
    // '&&' and '&=' are operators, not composition, so the loop stops before them.
    while (nextTokenIs(b, AND) && b.lookAhead(1) != AND && b.lookAhead(1) != EQUAL) {
      consumeToken(b, AND);
      if (!postfix_type_element(b, l + 1)) {
        b.error("Type expected");
        break;
      }
      composition = true;
    }
    // Only 'A & B' gets a PROTOCOL_COMPOSITION_TYPE_ELEMENT; a single type passes through with its
    // marker dropped.
    if (composition) m.done(PROTOCOL_COMPOSITION_TYPE_ELEMENT);
    else m.drop();
    return true;
  }

  // postfix_type ::= primary_type ('?' | '!' | '.' ('Type' | 'Protocol'))*
  static boolean postfix_type_element(PsiBuilder b, int l) {
    Marker m = b.mark();
    if (!primary_type_element(b, l + 1)) {
      m.drop();
      return false;
    }
    while (true) {
      // Suffixes stack from left to right: 'Int?!' becomes IMPLICITLY_UNWRAPPED around OPTIONAL
      // around Int, each done followed by precede for the next level.
      if (nextTokenIs(b, QUESTION_MARK) && glued(b)) {
        consumeToken(b, QUESTION_MARK);
        m.done(OPTIONAL_TYPE_ELEMENT);
      }
      else if (nextTokenIs(b, EXCL) && glued(b)) {
        consumeToken(b, EXCL);
        m.done(IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT);
      }
      else if (nextTokenIs(b, DOT) && (isIdAt(b, 1, "Type") || isIdAt(b, 1, "Protocol"))) {
        consumeToken(b, DOT);
        consumeToken(b, IDENTIFIER);
        m.done(META_TYPE_ELEMENT);
      }
      else break;
      m = m.precede();
    }
    // The last marker from precede() has no suffix and is dropped.
    m.drop();
    return true;
  }

  // primary_type ::= reference_type | tuple_type | array_dictionary_type | '_'
  static boolean primary_type_element(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    if (t == L_PAREN) return tuple_type_element(b, l + 1);
    if (t == L_BRACKET) return array_dictionary_type_element(b, l + 1);
    // '_' is an IDENTIFIER, so it is checked before the reference branch to become a placeholder
    // type.
    if (isWildcard(b)) {
      Marker m = enter_section_(b);
      consumeToken(b, IDENTIFIER);
      exit_section_(b, m, PLACEHOLDER_TYPE_ELEMENT, true);
      return true;
    }
    if (t == IDENTIFIER || t == CLASS_SELF || t == ANY || t == PROTOCOL) return reference_type_element(b, l + 1);
    return false;
  }

  // reference_type ::= name [generic_argument_clause] ('.' name [generic_argument_clause])*
  static boolean reference_type_element(PsiBuilder b, int l) {
    Marker m = b.mark();
    // The first token is consumed whatever it is; the caller has checked it is a name, Self, Any
    // or protocol.
    b.advanceLexer();
    if (nextTokenIs(b, LESS) && glued(b)) generic_argument_clause(b, l + 1);
    // '.Type' and '.Protocol' stop the loop and are left to postfix_type_element.
    while (nextTokenIs(b, DOT) && MEMBER_NAMES.contains(b.lookAhead(1))
           && !isIdAt(b, 1, "Type") && !isIdAt(b, 1, "Protocol")) {
      // Each segment closes the path so far and precede() opens the next, so 'A<T>.B' is a
      // REFERENCE_TYPE_ELEMENT around REFERENCE_TYPE_ELEMENT(A<T>).
      m.done(REFERENCE_TYPE_ELEMENT);
      m = m.precede();
      consumeToken(b, DOT);
      b.advanceLexer();
      if (nextTokenIs(b, LESS) && glued(b)) generic_argument_clause(b, l + 1);
    }
    m.done(REFERENCE_TYPE_ELEMENT);
    return true;
  }

  // generic_argument_clause ::= '<' type_element (',' type_element)* '>'
  static boolean generic_argument_clause(PsiBuilder b, int l) {
    if (!nextTokenIs(b, LESS)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, LESS);
    // Since the lexer gives one token per operator character, 'A<B<C>>' closes with two separate
    // '>' tokens, one per clause.
    while (!b.eof() && !nextTokenIs(b, MORE)) {
      if (!type_element(b, l + 1)) {
        b.error("Type expected");
        break;
      }
      if (!consumeToken(b, COMMA)) break;
    }
    expect(b, MORE, "'>'");
    exit_section_(b, m, GENERIC_ARGUMENT_CLAUSE, true);
    return true;
  }

  // tuple_type_element ::= '(' [tuple_type_item (',' tuple_type_item)*] ')'
  static boolean tuple_type_element(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_PAREN)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, L_PAREN);
    while (!b.eof() && !nextTokenIs(b, R_PAREN)) {
      // A broken item is reported and skipped to ',' or ')'; a brace or ';' ends the list.
      if (!tuple_type_item(b, l + 1)) {
        b.error("Type expected");
        if (!recover_list_item(b, R_PAREN)) break;
      }
      if (!consumeToken(b, COMMA)) break;
    }
    expect(b, R_PAREN, "')'");
    exit_section_(b, m, TUPLE_TYPE_ELEMENT, true);
    return true;
  }

  // tuple_type_item ::= [name [name] ':'] type_element ['...'] [initializer]
  static boolean tuple_type_item(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    IElementType t = b.getTokenType();
    // A label, 'name: T', or two names, 'label name: T', are stepped over as plain tokens; no name
    // nodes are built for them.
    if ((NAMES.contains(t) || isWildcard(b)) && b.lookAhead(1) == COLON) {
      b.advanceLexer();
      consumeToken(b, COLON);
    }
    else if ((NAMES.contains(t) || isWildcard(b)) && NAMES.contains(b.lookAhead(1)) && b.lookAhead(2) == COLON) {
      b.advanceLexer();
      b.advanceLexer();
      consumeToken(b, COLON);
    }
    // The type start is marked so a '...' after it can wrap it; on failure the mark is dropped.
    Marker type = b.mark();
    boolean r = type_element(b, l + 1);
    if (r) {
      ellipsis_type_suffix(b, l + 1, type);
      // A default value may follow, as in an associated value 'case a(x: Int = 0)'.
      initializer(b, l + 1);
    }
    else type.drop();
    exit_section_(b, m, TUPLE_TYPE_ITEM, r);
    return r;
  }

  // array_dictionary_type_element ::= '[' type_element [':' type_element] ']'
  static boolean array_dictionary_type_element(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_BRACKET)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, L_BRACKET);
    // '[T]' or '[K: V]'; without a first type the section rolls back and the rule fails.
    boolean r = type_element(b, l + 1);
    if (r && consumeToken(b, COLON)) {
      if (!type_element(b, l + 1)) b.error("Type expected");
    }
    // ']' is expected only after a type has parsed.
    if (r) expect(b, R_BRACKET, "']'");
    exit_section_(b, m, ARRAY_DICTIONARY_TYPE_ELEMENT, r);
    return r;
  }

  // ---------------------------------------------------------------------------------------------
  // Expressions

  // expression ::= complex_operator_expression
  public static boolean expression(PsiBuilder b, int l) {
    return expression_impl(b, l, false);
  }

  // An expression whose 'as'/'is' belong to the enclosing pattern.
  static boolean expression_without_casts(PsiBuilder b, int l) {
    return expression_impl(b, l, true);
  }

  static boolean expression_impl(PsiBuilder b, int l, boolean noCasts) {
    if (!recursion_guard_(b, l, "expression")) return false;
    // The frame only names the attempt; a failed expression rolls back to where it began.
    Marker frame = enter_section_(b, l, _NONE_, "<expression>");
    boolean r = complex_operator_expression(b, l + 1, noCasts);
    exit_section_(b, l, frame, r, false, null);
    return r;
  }

  // complex_operator_expression ::= binary_operand (binary_tail)*, flat: operands and operators side by side
  static boolean complex_operator_expression(PsiBuilder b, int l, boolean noCasts) {
    if (!recursion_guard_(b, l, "complex_operator_expression")) return false;
    // Operands and operators become siblings under one COMPLEX_OPERATOR_EXPRESSION with no
    // precedence applied: 'a + b * c' is one node holding three operands and two BINARY_OPERATOR
    // nodes.
    Marker m = b.mark();
    if (!binary_operand(b, l + 1)) {
      m.drop();
      return false;
    }
    int operators = 0;
    while (binary_tail(b, l + 1, noCasts)) operators++;
    // A lone operand gets no wrapper; its marker is dropped.
    if (operators > 0) m.done(COMPLEX_OPERATOR_EXPRESSION);
    else m.drop();
    return true;
  }

  // binary_operand ::= try_expression | await_expression | prefix_expression
  static boolean binary_operand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "binary_operand")) return false;
    IElementType t = b.getTokenType();
    if (t == TRY) return try_expression(b, l + 1);
    // await is an identifier; it opens an await expression only when await_operand_follows finds
    // an operand after it.
    if (t == IDENTIFIER && isId(b, "await") && await_operand_follows(b)) return await_expression(b, l + 1);
    // repeat in an expression opens a pack expansion.
    if (t == REPEAT) return pack_expansion_expression(b, l + 1);
    return prefix_expression(b, l + 1);
  }

  // pack_expansion_expression ::= 'repeat' complex_operator_expression  (its pack references marked 'each', see
  // prefix_expression)
  static boolean pack_expansion_expression(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    consumeToken(b, REPEAT);
    if (!complex_operator_expression(b, l + 1, false)) emptyExpression(b);
    exit_section_(b, m, PACK_EXPANSION_EXPRESSION, true);
    return true;
  }

  static boolean await_operand_follows(PsiBuilder b) {
    IElementType next = b.lookAhead(1);
    // These next tokens show await used as a name: 'await.x', 'await = 1', a label 'await:', a
    // separator or closer, or a glued call 'await('.
    if (next == null || next == DOT || next == EQUAL || next == COLON || next == COMMA || next == R_PAREN
        || next == R_BRACKET || next == R_CURLY || next == SEMICOLON || next == L_PAREN && glued_at_next(b)) {
      return false;
    }
    // An operand on the next line also keeps await a plain name.
    return !isLineFeedAt(b, 1);
  }

  // try_expression ::= try_operator complex_operator_expression
  static boolean try_expression(PsiBuilder b, int l) {
    Marker m = enter_section_(b, l, _NONE_, TRY_EXPRESSION, "<try expression>");
    try_operator(b, l + 1);
    // The operand is a whole operator expression, so 'try a + b' covers both operands.
    if (!complex_operator_expression(b, l + 1, false)) emptyExpression(b);
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // try_operator ::= 'try' ['?' | '!']
  static boolean try_operator(PsiBuilder b, int l) {
    if (!nextTokenIs(b, TRY)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, TRY);
    // 'try?' and 'try!' need the mark to touch 'try'.
    if ((nextTokenIs(b, QUESTION_MARK) || nextTokenIs(b, EXCL)) && glued(b)) b.advanceLexer();
    exit_section_(b, m, TRY_OPERATOR, true);
    return true;
  }

  // await_expression ::= 'await' complex_operator_expression
  static boolean await_expression(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    consumeToken(b, IDENTIFIER);
    if (!complex_operator_expression(b, l + 1, false)) emptyExpression(b);
    exit_section_(b, m, AWAIT_EXPRESSION, true);
    return true;
  }

  // binary_tail ::= as_operator type | is_operator type | question_operator expression colon_operator operand
  //               | binary_operator binary_operand
  static boolean binary_tail(PsiBuilder b, int l, boolean noCasts) {
    IElementType t = b.getTokenType();
    if (t == null) return false;
    if (t == AS) {
      // With noCasts the 'as' or 'is' is handed back to the enclosing pattern.
      if (noCasts) return false;
      Marker op = enter_section_(b);
      Marker sign = enter_section_(b);
      consumeToken(b, AS);
      // 'as?' and 'as!' need the mark to touch 'as'.
      if ((nextTokenIs(b, QUESTION_MARK) || nextTokenIs(b, EXCL)) && glued(b)) b.advanceLexer();
      exit_section_(b, sign, AS_SIGN, true);
      exit_section_(b, op, AS_OPERATOR, true);
      if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
      return true;
    }
    if (t == IS) {
      if (noCasts) return false;
      Marker op = enter_section_(b);
      Marker sign = enter_section_(b);
      consumeToken(b, IS);
      exit_section_(b, sign, IS_SIGN, true);
      exit_section_(b, op, IS_OPERATOR, true);
      if (!type_element(b, l + 1)) empty_type_element(b, l + 1);
      return true;
    }
    // '?' is a ternary only with whitespace before it and no operator character glued after it, so
    // 'a?.b' and 'a ?? b' do not pass.
    if (t == QUESTION_MARK && !glued(b) && !(OP_CHARS.contains(b.lookAhead(1)) && glued_at_next(b))) {
      Marker op = enter_section_(b);
      Marker sign = enter_section_(b);
      consumeToken(b, QUESTION_MARK);
      exit_section_(b, sign, QUESTION_SIGN, true);
      exit_section_(b, op, QUESTION_OPERATOR, true);
      // The middle part is a full operator expression, while after ':' only one operand is read,
      // so later operators attach to the outer chain; a missing ':' is reported but the operator
      // still counts.
      if (!complex_operator_expression(b, l + 1, false)) emptyExpression(b);
      if (nextTokenIs(b, COLON)) {
        Marker colon = enter_section_(b);
        Marker colonSign = enter_section_(b);
        consumeToken(b, COLON);
        exit_section_(b, colonSign, COLON_SIGN, true);
        exit_section_(b, colon, COLON_OPERATOR, true);
        if (!binary_operand(b, l + 1)) emptyExpression(b);
      }
      else {
        b.error("':' expected");
      }
      return true;
    }
    // Other operators start with an operator character, or with '..' for range operators; a single
    // '.' is member access.
    if (!OP_HEADS.contains(t) && !(t == DOT && b.lookAhead(1) == DOT)) return false;
    // Spacing decides whether the run is infix; a prefix or postfix run ends the chain here.
    if (!infix_operator_follows(b)) return false;
    Marker op = enter_section_(b);
    operator_sign(b, l + 1);
    exit_section_(b, op, BINARY_OPERATOR, true);
    // A missing right operand leaves an EMPTY_EXPRESSION.
    if (!binary_operand(b, l + 1)) emptyExpression(b);
    return true;
  }

  // An operator is infix when it has whitespace on both sides or on neither.
  static boolean infix_operator_follows(PsiBuilder b) {
    // A lone '=' with space before it and no operator character after it is always infix, as in 'x
    // = 1'.
    if (nextTokenIs(b, EQUAL) && !OP_CHARS.contains(b.lookAhead(1)) && !glued(b)) return true;
    boolean left = isWhiteSpaceLeft(b, 0);
    Marker m = b.mark();
    // operator_run consumes the whole run in a rolled-back probe to see what follows it.
    int count = operator_run(b);
    boolean right = isWhiteSpaceRight(b, 0);
    boolean rightEnd = nextTokenIs(b, R_PAREN) || nextTokenIs(b, R_BRACKET) || nextTokenIs(b, R_CURLY)
                       || nextTokenIs(b, COMMA) || nextTokenIs(b, SEMICOLON) || nextTokenIs(b, COLON);
    m.rollbackTo();
    // An empty run, or one followed by a closer, ',', ';' or ':', is not infix.
    if (count == 0 || rightEnd) return false;
    // When the whitespace before the run is a line break and none follows it, the operator belongs
    // to the next line and is not infix.
    if (left && !right && isLineFeed(b, 0)) return false;
    // Otherwise spacing must match on both sides: 'a+b' and 'a + b' are infix, 'a +b' is not.
    return left == right;
  }

  // Consumes one operator: a run of operator characters with nothing between them. A run that
  // starts with '.' may hold dots; other runs stop at a dot.
  static int operator_run(PsiBuilder b) {
    IElementType t = b.getTokenType();
    if (!OP_CHARS.contains(t)) return 0;
    boolean dotted = t == DOT;
    int count = 0;
    // Example: '..<' starting with '.' takes all three tokens, while '+.' stops before the dot,
    // and any token with whitespace before it ends the run.
    do {
      b.advanceLexer();
      count++;
      t = b.getTokenType();
    }
    while (OP_CHARS.contains(t) && glued(b) && (t != DOT || dotted) && !comment_start(b));
    return count;
  }

  static boolean comment_start(PsiBuilder b) {
    return false;
  }

  // operator_sign ::= op_char (<<isNotWhiteSpace>> op_char)*
  static boolean operator_sign(PsiBuilder b, int l) {
    if (!OP_CHARS.contains(b.getTokenType())) return false;
    Marker m = enter_section_(b);
    // The OPERATOR_SIGN node spans the whole run, however many tokens it has.
    operator_run(b);
    exit_section_(b, m, OPERATOR_SIGN, true);
    return true;
  }

  // prefix_expression ::= '&' postfix_expression | operator_sign postfix_expression | operator_reference
  //                     | postfix_expression
  static boolean prefix_expression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "prefix_expression")) return false;
    IElementType t = b.getTokenType();
    // a pack reference in a pack expansion: each v (each as in the pack expansion type)
    if (t == IDENTIFIER && isId(b, "each") && b.lookAhead(1) == IDENTIFIER && !isLineFeedAt(b, 1)) {
      b.advanceLexer();
      t = b.getTokenType();
    }
    // '.name' is an implicit member and goes to the postfix rules, not the operator branch.
    if (t == DOT && MEMBER_NAMES_OR_SELF.contains(b.lookAhead(1))) return postfix_expression(b, l + 1);
    if (OP_CHARS.contains(t)) {
      // The probe consumes the run and looks at what follows: end of input, ')', ',' or ']' make
      // it an operator reference as in 'reduce(0, +)', and whitespace after it means no operand is
      // attached.
      Marker probe = b.mark();
      operator_run(b);
      boolean reference = b.eof() || nextTokenIs(b, R_PAREN) || nextTokenIs(b, COMMA) || nextTokenIs(b, R_BRACKET)
                          || isWhiteSpace(b, 0) && !isLineFeed(b, 0) && nextTokenIs(b, R_PAREN);
      boolean spaced = isWhiteSpace(b, 0);
      probe.rollbackTo();
      if (reference || spaced) {
        if (!reference && !spaced) return false;
        // A reference becomes an OPERATOR_REFERENCE_EXPRESSION; a spaced run with no operand fails
        // here and is left to the caller.
        if (reference) {
          Marker m = enter_section_(b);
          operator_sign(b, l + 1);
          exit_section_(b, m, OPERATOR_REFERENCE_EXPRESSION, true);
          return true;
        }
        return false;
      }
      // A single '&' before an operand marks an inout argument, as in '&x'.
      if (t == AND && b.lookAhead(1) != AND) {
        Marker m = enter_section_(b);
        consumeToken(b, AND);
        if (!postfix_expression(b, l + 1)) emptyExpression(b);
        exit_section_(b, m, INOUT_EXPRESSION, true);
        return true;
      }
      // Any other glued run is a prefix operator on a postfix expression, as in '-x' or '!flag'.
      Marker m = enter_section_(b);
      operator_sign(b, l + 1);
      if (!postfix_expression(b, l + 1)) emptyExpression(b);
      exit_section_(b, m, PREFIX_EXPRESSION, true);
      return true;
    }
    return postfix_expression(b, l + 1);
  }

  // Adds self so that '.self' is taken as a member access.
  static final TokenSet MEMBER_NAMES_OR_SELF = TokenSet.orSet(MEMBER_NAMES, create_token_set_(INSTANCE_SELF));

  // postfix_expression ::= primary_expression postfix_suffix*
  static boolean postfix_expression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "postfix_expression")) return false;
    // m opens before the primary so each suffix can wrap everything parsed so far.
    Marker m = b.mark();
    if (!primary_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    postfix_tail(b, l + 1, m);
    return true;
  }

  // Wraps the operand started at m in each postfix suffix that follows; drops m at the end.
  static void postfix_tail(PsiBuilder b, int l, Marker m) {
    while (true) {
      // Each suffix returns the type of the node it completes: 'a.b(c)[0]' closes
      // REFERENCE_EXPRESSION, then CALL_EXPRESSION, then SUBSCRIPT_EXPRESSION around the growing
      // operand.
      IElementType type = postfix_suffix(b, l + 1);
      if (type == null) break;
      m.done(type);
      m = m.precede();
    }
    m.drop();
  }

  // postfix_if_config ::= '#if' directive_condition postfix_if_config_body
  //                       (postfix_if_config_else_if | postfix_if_config_else)* '#endif'
  // Member accesses that apply to the operand only under a compilation condition, e.g.
  //   view
  //   #if os(iOS)
  //     .padding()
  //   #endif
  static boolean postfix_if_config_follows(PsiBuilder b) {
    if (!nextTokenIs(b, COND_IF)) return false;
    Marker m = b.mark();
    // Skips the rest of the '#if' line, its condition, and checks whether the next line starts
    // with '.', or with another '#if' that itself leads to a '.'.
    b.advanceLexer();
    while (!b.eof() && !isLineFeed(b, 0)) b.advanceLexer();
    boolean r = nextTokenIs(b, DOT) || nextTokenIs(b, COND_IF) && postfix_if_config_follows(b);
    m.rollbackTo();
    return r;
  }

  static void postfix_if_config(PsiBuilder b, int l) {
    consumeToken(b, COND_IF);
    if (!directive_condition(b, l + 1)) b.error("Condition expected");
    // checkDirectiveCondition follows each condition, while popConditionallyParse and
    // flipConditionallyParse run at #elseif, #else and #endif in the same order as in
    // if_directive; each body reads shouldConditionallyParse.
    checkDirectiveCondition(b, l + 1);
    postfix_if_config_body(b, l + 1);
    while (true) {
      if (nextTokenIs(b, COND_ELSE_IF)) {
        Marker m = enter_section_(b);
        consumeToken(b, COND_ELSE_IF);
        popConditionallyParse(b, l + 1);
        if (!directive_condition(b, l + 1)) b.error("Condition expected");
        checkDirectiveCondition(b, l + 1);
        postfix_if_config_body(b, l + 1);
        exit_section_(b, m, POSTFIX_IF_CONFIG_ELSE_IF, true);
      }
      else if (nextTokenIs(b, COND_ELSE)) {
        Marker m = enter_section_(b);
        consumeToken(b, COND_ELSE);
        flipConditionallyParse(b, l + 1);
        postfix_if_config_body(b, l + 1);
        exit_section_(b, m, POSTFIX_IF_CONFIG_ELSE, true);
      }
      else break;
    }
    expect(b, COND_END_IF, "'#endif'");
    popConditionallyParse(b, l + 1);
  }

  // The member chain of one branch; its operand is an empty NESTED_POSTFIX_IF_CONFIG_EXPRESSION that
  // stands for the expression before '#if'.
  static void postfix_if_config_body(PsiBuilder b, int l) {
    // A branch whose code is not to be parsed becomes one CONDITIONALLY_NOT_COMPILED_CODE node.
    if (!shouldConditionallyParse(b, l)) {
      conditionally_not_compiled_code(b, l + 1);
      return;
    }
    if (!nextTokenIs(b, DOT) && !nextTokenIs(b, COND_IF)) return;
    Marker m = b.mark();
    // The empty node is the operand of this branch's chain, so its suffixes wrap it as they would
    // any operand.
    emptyNode(b, NESTED_POSTFIX_IF_CONFIG_EXPRESSION);
    postfix_tail(b, l + 1, m);
  }

  // postfix_suffix ::= '.' member | '.' 'self' | call_suffix | subscript_suffix | trailing_closures | '!' | '?'
  //                  | postfix operator
  static IElementType postfix_suffix(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    if (t == null) return null;
    // '.self' closes a QUALIFIED_SELF_EXPRESSION; any other member name, with optional generic
    // arguments or argument labels, a REFERENCE_EXPRESSION.
    if (t == DOT && MEMBER_NAMES_OR_SELF.contains(b.lookAhead(1))) {
      consumeToken(b, DOT);
      if (nextTokenIs(b, INSTANCE_SELF)) {
        consumeToken(b, INSTANCE_SELF);
        return QUALIFIED_SELF_EXPRESSION;
      }
      b.advanceLexer();
      reference_tail(b, l + 1);
      return REFERENCE_EXPRESSION;
    }
    // A '(' or '[' after a line break starts a new statement instead of a call or subscript.
    if (t == L_PAREN && !isLineFeed(b, l)) {
      parenthesized_argument_list(b, l + 1);
      // Trailing closures after the argument list belong to the same CALL_EXPRESSION.
      trailing_closures(b, l + 1);
      return CALL_EXPRESSION;
    }
    if (t == L_BRACKET && !isLineFeed(b, l)) {
      bracket_argument_list(b, l + 1);
      trailing_closures(b, l + 1);
      return SUBSCRIPT_EXPRESSION;
    }
    if (t == COND_IF && postfix_if_config_follows(b)) {
      postfix_if_config(b, l + 1);
      return ROOT_POSTFIX_IF_CONFIG_EXPRESSION;
    }
    // A bare '{' is a call made of trailing closures only, when trailing_closure_allowed agrees.
    if (t == L_CURLY && trailing_closure_allowed(b, l)) {
      trailing_closures(b, l + 1);
      return CALL_EXPRESSION;
    }
    // A glued '!' forces unwrapping unless it begins a longer operator such as '!='.
    if (t == EXCL && glued(b) && !postfix_char_is_part_of_operator(b)) {
      consumeToken(b, EXCL);
      return FORCED_VALUE_EXPRESSION;
    }
    if (t == QUESTION_MARK && glued(b) && !postfix_char_is_part_of_operator(b)) {
      consumeToken(b, QUESTION_MARK);
      return OPTIONAL_CHAINING_EXPRESSION;
    }
    // A glued operator run followed by whitespace or the end of input is a postfix operator.
    if ((OP_HEADS.contains(t) || t == DOT && b.lookAhead(1) == DOT) && glued(b)) {
      Marker probe = b.mark();
      operator_run(b);
      boolean postfix = isWhiteSpaceRight(b, 0) || b.eof();
      probe.rollbackTo();
      if (postfix) {
        operator_sign(b, l + 1);
        return POSTFIX_EXPRESSION;
      }
    }
    return null;
  }

  // '!' or '?' right after an operand is postfix unless more operator characters follow it (as in "!=").
  static boolean postfix_char_is_part_of_operator(PsiBuilder b) {
    IElementType next = b.lookAhead(1);
    // With nothing or a non-operator after it, the mark stands alone.
    if (next == null || !OP_CHARS.contains(next)) return false;
    // A following '.', '!' or '?' continues a chain, as in 'a!.b' or 'a?!'.
    if (next == DOT || next == EXCL || next == QUESTION_MARK) return false;
    // Any other operator character directly after it, as in 'a!=b', makes the mark part of that
    // operator.
    return glued_at_next(b);
  }

  static boolean trailing_closure_allowed(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_CURLY)) return false;
    // "var x = y { didSet { } }": the braces hold observers, not a closure
    if (isIdAt(b, 1, "willSet") || isIdAt(b, 1, "didSet")) return false;
    // After the observer test, both SwiftParserUtil checks must pass, in this order.
    if (!no_closure_tail_after_literal(b, l)) return false;
    return isClosureAllowed(b, l);
  }

  // trailing_closures ::= [trailing_closure_argument (labeled trailing_closure_argument)*]
  static boolean trailing_closures(PsiBuilder b, int l) {
    if (!trailing_closure_allowed(b, l)) return false;
    // The first trailing closure has no label.
    Marker first = enter_section_(b);
    closure_expression(b, l + 1);
    exit_section_(b, first, TRAILING_CLOSURE_ARGUMENT, true);
    // Further closures need 'label: {', as in 'f { } onError: { }'; the label becomes an
    // ARGUMENT_NAME.
    while (NAMES.contains(b.getTokenType()) && b.lookAhead(1) == COLON && b.lookAhead(2) == L_CURLY) {
      Marker m = enter_section_(b);
      Marker name = enter_section_(b);
      b.advanceLexer();
      exit_section_(b, name, ARGUMENT_NAME, true);
      consumeToken(b, COLON);
      closure_expression(b, l + 1);
      exit_section_(b, m, TRAILING_CLOSURE_ARGUMENT, true);
    }
    return true;
  }

  // After a name: [generic_argument_clause] [argument_labels]
  static void reference_tail(PsiBuilder b, int l) {
    // A glued '<' after a name is taken as generic arguments only when
    // checkParenthBalanceAndTailForGenericArgs accepts it; otherwise it stays an operator.
    if (nextTokenIs(b, LESS) && glued(b) && checkParenthBalanceAndTailForGenericArgs(b, l)) {
      generic_argument_clause(b, l + 1);
    }
    // A glued '(' holding only 'name:' pairs is a reference with argument labels, as in
    // 'foo(_:bar:)'; argument_labels_follow has checked every token, so the loop below consumes
    // without tests.
    if (nextTokenIs(b, L_PAREN) && glued(b) && argument_labels_follow(b)) {
      consumeToken(b, L_PAREN);
      while (!nextTokenIs(b, R_PAREN)) {
        // Each ARGUMENT_LABEL covers one name and its ':'.
        Marker label = enter_section_(b);
        b.advanceLexer();
        consumeToken(b, COLON);
        exit_section_(b, label, ARGUMENT_LABEL, true);
      }
      consumeToken(b, R_PAREN);
    }
  }

  // '(' (name ':')+ ')', as in foo(_:bar:)
  static boolean argument_labels_follow(PsiBuilder b) {
    // Starts at lookahead 1, just inside '('. 'f()' gives false because no label was seen, and
    // 'f(x)' fails at the missing colon.
    int i = 1;
    boolean any = false;
    while (true) {
      IElementType t = b.lookAhead(i);
      if (t == R_PAREN) return any;
      if (!NAMES.contains(t) || b.lookAhead(i + 1) != COLON) return false;
      any = true;
      i += 2;
    }
  }

  // reference_expression ::= name [generic_argument_clause] [argument_labels]
  static boolean reference_expression(PsiBuilder b, int l) {
    if (!NAMES.contains(b.getTokenType())) return false;
    Marker m = enter_section_(b);
    b.advanceLexer();
    reference_tail(b, l + 1);
    exit_section_(b, m, REFERENCE_EXPRESSION, true);
    return true;
  }

  // implicit_member_expression ::= '.' name [generic_argument_clause] [argument_labels]
  static boolean implicit_member_expression(PsiBuilder b, int l) {
    if (!nextTokenIs(b, DOT) || !MEMBER_NAMES_OR_SELF.contains(b.lookAhead(1))) return false;
    Marker m = enter_section_(b);
    consumeToken(b, DOT);
    b.advanceLexer();
    reference_tail(b, l + 1);
    exit_section_(b, m, IMPLICIT_MEMBER_EXPRESSION, true);
    return true;
  }

  // primary_expression ::= literal | reference | self | super | parenthesized | array | closure | key path
  //                      | implicit member | '#' directive expression | regex | wildcard
  static boolean primary_expression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "primary_expression")) return false;
    IElementType t = b.getTokenType();
    if (t == null) return false;
    if (t == IDENTIFIER) {
      // '_' alone is a discard expression, as in '_ = f()'; other identifiers are references.
      if (isWildcard(b)) {
        Marker m = enter_section_(b);
        consumeToken(b, IDENTIFIER);
        exit_section_(b, m, WILDCARD_EXPRESSION, true);
        return true;
      }
      return reference_expression(b, l + 1);
    }
    if (NUMBER_LITERALS.contains(t) || t == TRUE || t == FALSE || t == NIL || MAGIC_LITERALS.contains(t)
        || STRING_BEGINS.contains(t)) {
      return literal_expression(b, l + 1);
    }
    if (t == INSTANCE_SELF) return single_token_expression(b, INSTANCE_SELF_EXPRESSION);
    if (t == CLASS_SELF) return single_token_expression(b, TYPE_SELF_EXPRESSION);
    if (t == SUPER) return single_token_expression(b, SUPER_EXPRESSION);
    if (t == ANY) return single_token_expression(b, ANY_TYPE_EXPRESSION);
    // The init keyword is read as a reference name.
    if (t == INIT) return reference_expression(b, l + 1);
    if (t == L_PAREN) return parenthesized_expression(b, l + 1);
    if (t == L_BRACKET) return array_dictionary_expression(b, l + 1);
    if (t == L_CURLY) return closure_expression(b, l + 1);
    if (t == BACKSLASH) return key_path_expression(b, l + 1);
    if (t == DOT) return implicit_member_expression(b, l + 1);
    if (t == HASH) return hash_expression(b, l + 1);
    if (t == REGEX_BEGIN || t == BARE_SLASH_REGEX_BEGIN) return regex_literal_expression(b, l + 1);
    // if and switch may stand as expressions; the statement rules parse them.
    if (t == IF) return if_statement(b, l + 1);
    if (t == SWITCH) return switch_statement(b, l + 1);
    // A keyword directly followed by '.' is used as a name; declaration keywords are excluded.
    if (KEYWORD_NAMES.contains(t) && b.lookAhead(1) == DOT && !DECLARATION_KEYWORDS.contains(t)) {
      return reference_expression(b, l + 1);
    }
    return false;
  }

  static boolean single_token_expression(PsiBuilder b, IElementType type) {
    Marker m = enter_section_(b);
    b.advanceLexer();
    exit_section_(b, m, type, true);
    return true;
  }

  // literal_expression ::= number | 'true' | 'false' | 'nil' | string | magic literal
  public static boolean literal_expression(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    if (t == null) return false;
    Marker m = enter_section_(b);
    boolean r;
    if (STRING_BEGINS.contains(t)) {
      r = string(b, l + 1);
    }
    else if (NUMBER_LITERALS.contains(t) || t == TRUE || t == FALSE || t == NIL || MAGIC_LITERALS.contains(t)) {
      b.advanceLexer();
      r = true;
    }
    else if (t == MINUS && NUMBER_LITERALS.contains(b.lookAhead(1))) {
      // A '-' directly before a number joins the literal; primary_expression sends no '-' here, so
      // within expressions '-1' is a prefix expression and this branch applies when the rule is
      // entered from the root.
      b.advanceLexer();
      b.advanceLexer();
      r = true;
    }
    else {
      r = false;
    }
    exit_section_(b, m, LITERAL_EXPRESSION, r);
    return r;
  }

  // string ::= string_begin (content | escape | interpolation)* string_end
  static boolean string(PsiBuilder b, int l) {
    if (!STRING_BEGINS.contains(b.getTokenType())) return false;
    Marker m = enter_section_(b);
    // Consumes the opening quote token.
    b.advanceLexer();
    while (!b.eof()) {
      IElementType t = b.getTokenType();
      if (STRING_ENDS.contains(t)) {
        b.advanceLexer();
        break;
      }
      // An escape followed by '(' is an interpolation; its contents are parsed as an argument list
      // under doWithClosureAllowed.
      if (t == ISTRING_ESCAPE) {
        if (b.lookAhead(1) == L_PAREN) {
          Marker i = enter_section_(b);
          consumeToken(b, ISTRING_ESCAPE);
          doWithClosureAllowed(b, l + 1, SwiftParser::parenthesized_argument_list);
          exit_section_(b, i, INTERPOLATION_EXPRESSION, true);
        }
        else {
          // Other escapes are single tokens.
          b.advanceLexer();
        }
        continue;
      }
      if (STRING_PARTS.contains(t)) {
        b.advanceLexer();
        continue;
      }
      // Any token that is not string content ends the literal with an error; the STRING node still
      // closes.
      b.error("Unterminated string literal");
      break;
    }
    exit_section_(b, m, STRING, true);
    return true;
  }

  // parenthesized_expression ::= parenthesized_argument_list
  static boolean parenthesized_expression(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    // '(a)', '(a, b)' and '()' all become a PARENTHESIZED_EXPRESSION around an argument list.
    boolean r = parenthesized_argument_list(b, l + 1);
    exit_section_(b, m, PARENTHESIZED_EXPRESSION, r);
    return r;
  }

  // parenthesized_argument_list ::= '(' [argument_list_item (',' argument_list_item)* [',']] ')'
  static boolean parenthesized_argument_list(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_PAREN)) return false;
    Marker m = enter_section_(b, l, _NONE_, PARENTHESIZED_ARGUMENT_LIST, "<argument list>");
    consumeToken(b, L_PAREN);
    // The items run through doWithClosureAllowed, the counterpart of the
    // doWithClosureDeprioritized calls around conditions and loop heads.
    doWithClosureAllowed(b, l + 1, (bb, ll) -> argument_list_items(bb, ll, R_PAREN));
    expect(b, R_PAREN, "')'");
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // bracket_argument_list ::= '[' [argument_list_item (',' argument_list_item)*] ']'
  static boolean bracket_argument_list(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_BRACKET)) return false;
    Marker m = enter_section_(b, l, _NONE_, BRACKET_ARGUMENT_LIST, "<argument list>");
    consumeToken(b, L_BRACKET);
    doWithClosureAllowed(b, l + 1, (bb, ll) -> argument_list_items(bb, ll, R_BRACKET));
    expect(b, R_BRACKET, "']'");
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  static boolean argument_list_items(PsiBuilder b, int l, IElementType close) {
    while (!b.eof() && !nextTokenIs(b, close)) {
      if (nextTokenIs(b, COMMA)) {
        // an item left out: "f(, x)"
        Marker item = enter_section_(b);
        emptyExpression(b);
        exit_section_(b, item, ARGUMENT_LIST_ITEM, true);
      }
      else if (!argument_list_item(b, l + 1)) {
        b.error("Expression expected");
        if (!balanced_tokens_until(b, COMMA, close)) break;
      }
      // A trailing ',' before the closer is allowed, since the loop checks for the closer first.
      if (!consumeToken(b, COMMA)) break;
    }
    return true;
  }

  // argument_list_item ::= [argument_name ':'] (expression | operator_reference)
  static boolean argument_list_item(PsiBuilder b, int l) {
    Marker m = enter_section_(b, l, _NONE_, ARGUMENT_LIST_ITEM, "<argument>");
    boolean named = false;
    IElementType t = b.getTokenType();
    // 'name:' or '_:' labels the argument.
    if ((NAMES.contains(t) || isWildcard(b)) && b.lookAhead(1) == COLON) {
      Marker name = enter_section_(b);
      b.advanceLexer();
      exit_section_(b, name, ARGUMENT_NAME, true);
      consumeToken(b, COLON);
      named = true;
    }
    boolean r = expression(b, l + 1);
    // A label with no value, as in 'f(x: , y: 1)', still makes an item with an EMPTY_EXPRESSION.
    if (!r && named) {
      emptyExpression(b);
      r = true;
    }
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // array_dictionary_expression ::= '[' [':' | item (',' item)* [',']] ']'
  static boolean array_dictionary_expression(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_BRACKET)) return false;
    Marker m = enter_section_(b, l, _NONE_, ARRAY_DICTIONARY_EXPRESSION, "<array or dictionary>");
    consumeToken(b, L_BRACKET);
    // '[:]' is the empty dictionary; the colon is consumed and no items follow.
    if (nextTokenIs(b, COLON) && b.lookAhead(1) == R_BRACKET) {
      consumeToken(b, COLON);
    }
    else {
      doWithClosureAllowed(b, l + 1, SwiftParser::array_items);
    }
    expect(b, R_BRACKET, "']'");
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  static boolean array_items(PsiBuilder b, int l) {
    while (!b.eof() && !nextTokenIs(b, R_BRACKET)) {
      // A '#if' among the items holds further items.
      if (nextTokenIs(b, COND_IF)) {
        if_directive(b, l + 1, DirectiveContent.ARRAY_ITEMS);
        continue;
      }
      Marker item = b.mark();
      // A failed item is reported and skipped to ',' or ']'.
      if (!expression(b, l + 1)) {
        item.drop();
        b.error("Expression expected");
        if (!balanced_tokens_until(b, COMMA, R_BRACKET)) break;
      }
      else if (consumeToken(b, COLON)) {
        // 'key: value' wraps both expressions in a DICTIONARY_ITEM; a plain item gets no wrapper.
        if (!expression(b, l + 1)) emptyExpression(b);
        item.done(DICTIONARY_ITEM);
      }
      else {
        item.drop();
      }
      if (!consumeToken(b, COMMA)) break;
    }
    return true;
  }

  // closure_expression ::= '{' [closure_signature] statement_list '}'
  public static boolean closure_expression(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "closure_expression")) return false;
    if (!nextTokenIs(b, L_CURLY)) return false;
    Marker m = enter_section_(b, l, _NONE_, CLOSURE_EXPRESSION, "<closure>");
    consumeToken(b, L_CURLY);
    // A signature is tried when checkInKeywordExistsFast accepts, or when the body starts with '['
    // or '@', which may open a capture list or attributes.
    if (checkInKeywordExistsFast(b, l + 1) || nextTokenIs(b, L_BRACKET) || nextTokenIs(b, AT)) {
      closure_signature(b, l + 1);
    }
    // The statements run through doWithClosureAllowed up to the closing '}'.
    doWithClosureAllowed(b, l + 1, (bb, ll) -> statement_list(bb, ll, SwiftParser::end_of_block));
    expect(b, R_CURLY, "'}'");
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // closure_signature ::= [attributes] [capture_list] [parameters] [async_throws_clause] [function_result] 'in'
  static boolean closure_signature(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    if (nextTokenIs(b, AT)) attributes(b, l + 1);
    capture_list(b, l + 1);
    // '(' starts a parenthesized parameter list, and a bare name the short form 'x, y in'.
    if (nextTokenIs(b, L_PAREN)) closure_parameter_clause(b, l + 1);
    else if (NAMES.contains(b.getTokenType()) && b.getTokenType() != IN) inlined_closure_parameter_clause(b, l + 1);
    async_throws_clause(b, l + 1);
    function_result(b, l + 1);
    // Without 'in' the signature fails and rolls back, so a '[' that opened an array literal is
    // reparsed as a statement.
    boolean r = consumeToken(b, IN);
    exit_section_(b, m, CLOSURE_SIGNATURE, r);
    return r;
  }

  // capture_list ::= '[' capture (',' capture)* ']'
  static boolean capture_list(PsiBuilder b, int l) {
    if (!nextTokenIs(b, L_BRACKET)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, L_BRACKET);
    while (!b.eof() && !nextTokenIs(b, R_BRACKET)) {
      if (!capture(b, l + 1)) break;
      if (!consumeToken(b, COMMA)) break;
    }
    // A missing ']' makes the capture list fail and roll back.
    boolean r = consumeToken(b, R_BRACKET);
    exit_section_(b, m, CAPTURE_LIST, r);
    return r;
  }

  // capture ::= [capture_specifier] (capture_identifier initializer | expression)
  static boolean capture(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    // weak and unowned are specifiers only when more follows in the capture, so a capture of a
    // variable named weak still works.
    if ((isId(b, "weak") || isId(b, "unowned")) && b.lookAhead(1) != COMMA && b.lookAhead(1) != R_BRACKET) {
      Marker s = enter_section_(b);
      b.advanceLexer();
      // A specifier may take a parameter in parentheses, as in 'unowned(safe)'.
      if (nextTokenIs(b, L_PAREN) && b.lookAhead(2) == R_PAREN) {
        Marker p = enter_section_(b);
        consumeToken(b, L_PAREN);
        b.advanceLexer();
        consumeToken(b, R_PAREN);
        exit_section_(b, p, DECLARATION_SPECIFIER_PARAMETER, true);
      }
      exit_section_(b, s, DECLARATION_SPECIFIER, true);
    }
    IElementType t = b.getTokenType();
    // 'name = value' captures under a new name; otherwise the capture is an expression such as
    // self or x.
    if ((t == IDENTIFIER || t == INSTANCE_SELF) && b.lookAhead(1) == EQUAL) {
      Marker id = enter_section_(b);
      b.advanceLexer();
      exit_section_(b, id, CAPTURE_IDENTIFIER, true);
      initializer(b, l + 1);
      exit_section_(b, m, CAPTURE_VARIABLE, true);
      return true;
    }
    boolean r = postfix_expression(b, l + 1);
    exit_section_(b, m, CAPTURE_EXPRESSION, r);
    return r;
  }

  // closure_parameter_clause ::= '(' [closure_parameter (',' closure_parameter)*] ')'
  static boolean closure_parameter_clause(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    consumeToken(b, L_PAREN);
    while (!b.eof() && !nextTokenIs(b, R_PAREN)) {
      // Unlike parameter_clause there is no recovery: a bad parameter ends the list, and the ')'
      // decides success.
      if (!closure_parameter(b, l + 1)) break;
      if (!consumeToken(b, COMMA)) break;
    }
    boolean r = consumeToken(b, R_PAREN);
    exit_section_(b, m, CLOSURE_PARAMETER_CLAUSE, r);
    return r;
  }

  // closure_parameter ::= [attributes] name_pattern [name_pattern] [type_annotation] [initializer]
  static boolean closure_parameter(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    if (nextTokenIs(b, AT)) attributes(b, l + 1);
    boolean r = name_pattern(b, l + 1);
    if (r) {
      // A second name is the internal name; the type annotation is optional here.
      if (NAMES.contains(b.getTokenType()) || isWildcard(b)) name_pattern(b, l + 1);
      type_annotation(b, l + 1);
      initializer(b, l + 1);
    }
    exit_section_(b, m, CLOSURE_PARAMETER, r);
    return r;
  }

  // inlined_closure_parameter_clause ::= inlined_parameter (',' inlined_parameter)*
  static boolean inlined_closure_parameter_clause(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    boolean r = inlined_parameter(b, l + 1);
    while (r && nextTokenIs(b, COMMA)) {
      consumeToken(b, COMMA);
      if (!inlined_parameter(b, l + 1)) break;
    }
    exit_section_(b, m, INLINED_CLOSURE_PARAMETER_CLAUSE, r);
    return r;
  }

  static boolean inlined_parameter(PsiBuilder b, int l) {
    // 'in' ends the short parameter list; although it is in NAMES, it is never taken as a
    // parameter name.
    if (nextTokenIs(b, IN)) return false;
    Marker m = enter_section_(b);
    boolean r = name_pattern(b, l + 1);
    exit_section_(b, m, INLINED_PARAMETER, r);
    return r;
  }

  // key_path_expression ::= '\' [type] ('.' member | '?' | '!' | subscript)*
  static boolean key_path_expression(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    consumeToken(b, BACKSLASH);
    // After the backslash a '[' or '(' may start a root type such as '[Int]'; when the type
    // parses, the probe is rolled back and the type parsed again under a fresh marker that is
    // dropped, leaving just the type nodes.
    if (nextTokenIs(b, L_BRACKET) || nextTokenIs(b, L_PAREN)) {
      Marker e = b.mark();
      if (type_element(b, l + 1)) {
        e.rollbackTo();
        e = b.mark();
        type_element(b, l + 1);
        e.drop();
      }
      else {
        e.drop();
      }
      // After a type root only '.name' components follow, each an IMPLICIT_MEMBER_EXPRESSION.
      postfix_expression_tail(b, l + 1);
    }
    else if (nextTokenIs(b, DOT) && (b.lookAhead(1) == L_BRACKET || b.lookAhead(1) == QUESTION_MARK
                                     || b.lookAhead(1) == EXCL)) {
      // a component with the root left out: \.[0], \.?.name, \.!.name
      Marker e = b.mark();
      // e spans the whole chain, c the first component; postfix_tail then wraps e in any further
      // suffixes.
      Marker c = b.mark();
      consumeToken(b, DOT);
      IElementType t = b.getTokenType();
      if (t == L_BRACKET) {
        bracket_argument_list(b, l + 1);
        c.done(IMPLICIT_SUBSCRIPT_EXPRESSION);
      }
      else {
        b.advanceLexer();
        c.done(t == QUESTION_MARK ? IMPLICIT_OPTIONAL_CHAINING_EXPRESSION : IMPLICIT_FORCED_VALUE_EXPRESSION);
      }
      postfix_tail(b, l + 1, e);
    }
    else {
      // Otherwise the root and its components parse as an ordinary postfix expression, as in a key
      // path on Person.name or on .name.
      postfix_expression(b, l + 1);
    }
    exit_section_(b, m, KEY_PATH_EXPRESSION, true);
    return true;
  }

  // The '.member' parts of a key path after a type.
  static void postfix_expression_tail(PsiBuilder b, int l) {
    while (nextTokenIs(b, DOT) && MEMBER_NAMES_OR_SELF.contains(b.lookAhead(1))) {
      Marker m = enter_section_(b);
      consumeToken(b, DOT);
      b.advanceLexer();
      exit_section_(b, m, IMPLICIT_MEMBER_EXPRESSION, true);
    }
  }

  // hash_expression ::= '#' ('selector' | 'keyPath' | 'colorLiteral' | 'imageLiteral' | 'fileLiteral'
  //                         | 'dsohandle' | magic literal | other) ...
  static boolean hash_expression(PsiBuilder b, int l) {
    IElementType next = b.lookAhead(1);
    // '#file', '#line' and the like arrive as their own token types and become a
    // LITERAL_EXPRESSION.
    if (MAGIC_LITERALS.contains(next)) {
      Marker m = enter_section_(b);
      consumeToken(b, HASH);
      b.advanceLexer();
      exit_section_(b, m, LITERAL_EXPRESSION, true);
      return true;
    }
    if (next != IDENTIFIER) return false;
    // The name text is read in a rolled-back probe so the section can start at '#'.
    Marker probe = b.mark();
    consumeToken(b, HASH);
    String name = b.getTokenText();
    probe.rollbackTo();
    if (name == null) return false;
    Marker m = enter_section_(b);
    consumeToken(b, HASH);
    consumeToken(b, IDENTIFIER);
    IElementType type;
    switch (name) {
      case "selector":
        type = SELECTOR_EXPRESSION;
        if (expect(b, L_PAREN, "'('")) {
          // '#selector(getter: x)' takes the getter or setter label before the expression.
          if ((isId(b, "getter") || isId(b, "setter")) && b.lookAhead(1) == COLON) {
            b.advanceLexer();
            consumeToken(b, COLON);
          }
          if (!expression(b, l + 1)) emptyExpression(b);
          expect(b, R_PAREN, "')'");
        }
        break;
      case "keyPath":
        type = KEY_PATH_STRING_EXPRESSION;
        if (expect(b, L_PAREN, "'('")) {
          if (!expression(b, l + 1)) emptyExpression(b);
          expect(b, R_PAREN, "')'");
        }
        break;
      case "colorLiteral":
        type = COLOR_LITERAL_EXPRESSION;
        parenthesized_argument_list(b, l + 1);
        break;
      case "imageLiteral":
        type = IMAGE_LITERAL_EXPRESSION;
        parenthesized_argument_list(b, l + 1);
        break;
      case "fileLiteral":
        type = FILE_LITERAL_EXPRESSION;
        parenthesized_argument_list(b, l + 1);
        break;
      case "dsohandle":
        type = DSOHANDLE_LITERAL_EXPRESSION;
        break;
      case "file":
      case "line":
      case "column":
      case "function":
      case "fileID":
      case "filePath":
        type = LITERAL_EXPRESSION;
        break;
      default:
        // Any other '#name' becomes an UNKNOWN_DIRECTIVE_EXPRESSION with optional glued generic
        // arguments, glued arguments and trailing closures.
        type = UNKNOWN_DIRECTIVE_EXPRESSION;
        if (nextTokenIs(b, LESS) && glued(b)) generic_argument_clause(b, l + 1);
        if (nextTokenIs(b, L_PAREN) && glued(b)) parenthesized_argument_list(b, l + 1);
        trailing_closures(b, l + 1);
        break;
    }
    exit_section_(b, m, type, true);
    return true;
  }

  // regex_literal_expression ::= REGEX_BEGIN REGEX_CONTENT* REGEX_END | BARE_SLASH_REGEX_BEGIN ... | unclosed regex
  static boolean regex_literal_expression(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    // The bare-slash form reads content tokens up to a closing '/' token, which is expected.
    if (nextTokenIs(b, BARE_SLASH_REGEX_BEGIN)) {
      consumeToken(b, BARE_SLASH_REGEX_BEGIN);
      while (consumeToken(b, REGEX_CONTENT)) ;
      expect(b, BARE_SLASH_REGEX_END, "'/'");
      exit_section_(b, m, BARE_SLASH_REGEX, true);
      return true;
    }
    // The other form is checked by lookahead first: if REGEX_END does not follow the contents,
    // parseUnclosedRegex takes over and the node is an UNCLOSED_REGEX.
    int i = 1;
    while (b.lookAhead(i) == REGEX_CONTENT) i++;
    if (b.lookAhead(i) != REGEX_END) {
      parseUnclosedRegex(b, l + 1);
      exit_section_(b, m, UNCLOSED_REGEX, true);
      return true;
    }
    String begin = b.getTokenText();
    consumeToken(b, REGEX_BEGIN);
    // The literal is multiline when its opening token ends with a line break, when a content token
    // holds a '\n', or when a line break precedes a content token.
    boolean multiline = begin != null && (begin.endsWith("\n") || begin.endsWith("\r"));
    while (nextTokenIs(b, REGEX_CONTENT)) {
      if (!multiline && isLineFeed(b, l)) multiline = true;
      String text = b.getTokenText();
      if (text != null && text.indexOf('\n') >= 0) multiline = true;
      b.advanceLexer();
    }
    consumeToken(b, REGEX_END);
    exit_section_(b, m, multiline ? MULTILINE_REGEX : SINGLE_LINE_ESCAPED_REGEX, true);
    return true;
  }

  // ---------------------------------------------------------------------------------------------
  // Conditional compilation

  enum DirectiveContent { STATEMENTS, SWITCH_CASES, ACCESSORS, ARRAY_ITEMS }

  // if_directive ::= '#if' directive_condition directive_body [else_if_directive | else_directive] '#endif'
  static boolean if_directive(PsiBuilder b, int l, DirectiveContent content) {
    if (!recursion_guard_(b, l, "if_directive")) return false;
    if (!nextTokenIs(b, COND_IF)) return false;
    // content picks how directive_body parses each branch: statements, switch cases, accessors or
    // array items.
    Marker m = enter_section_(b, l, _NONE_, IF_DIRECTIVE, "<if directive>");
    consumeToken(b, COND_IF);
    if (!directive_condition(b, l + 1)) b.error("Condition expected");
    // checkDirectiveCondition is called between the condition and the body; each later branch
    // calls popConditionallyParse or flipConditionallyParse, and the #endif one more
    // popConditionallyParse.
    checkDirectiveCondition(b, l + 1);
    directive_body(b, l + 1, content);
    // Only one #elseif or #else is looked for here; else_if_directive recurses for the next
    // branch, so an #elseif chain nests.
    if (!else_if_directive(b, l + 1, content)) else_directive(b, l + 1, content);
    expect(b, COND_END_IF, "'#endif'");
    popConditionallyParse(b, l + 1);
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // else_if_directive ::= '#elseif' directive_condition directive_body [else_if_directive | else_directive]
  static boolean else_if_directive(PsiBuilder b, int l, DirectiveContent content) {
    if (!nextTokenIs(b, COND_ELSE_IF)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, COND_ELSE_IF);
    // popConditionallyParse comes before the new condition is parsed and checked.
    popConditionallyParse(b, l + 1);
    if (!directive_condition(b, l + 1)) b.error("Condition expected");
    checkDirectiveCondition(b, l + 1);
    directive_body(b, l + 1, content);
    if (!else_if_directive(b, l + 1, content)) else_directive(b, l + 1, content);
    exit_section_(b, m, ELSE_IF_DIRECTIVE, true);
    return true;
  }

  // else_directive ::= '#else' directive_body
  static boolean else_directive(PsiBuilder b, int l, DirectiveContent content) {
    if (!nextTokenIs(b, COND_ELSE)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, COND_ELSE);
    // flipConditionallyParse runs before the body, which reads shouldConditionallyParse.
    flipConditionallyParse(b, l + 1);
    directive_body(b, l + 1, content);
    exit_section_(b, m, ELSE_DIRECTIVE, true);
    return true;
  }

  // directive_body ::= <<shouldConditionallyParse>> content | conditionally_not_compiled_code
  static void directive_body(PsiBuilder b, int l, DirectiveContent content) {
    // A branch that is not to be parsed becomes one CONDITIONALLY_NOT_COMPILED_CODE node of raw
    // tokens.
    if (!shouldConditionallyParse(b, l)) {
      conditionally_not_compiled_code(b, l + 1);
      return;
    }
    switch (content) {
      case SWITCH_CASES:
        switch_cases(b, l + 1, SwiftParser::end_of_block_or_directive_body);
        break;
      case ACCESSORS:
        // Accessor branches loop like modifier_block; tokens that are no accessor are skipped
        // singly.
        while (!b.eof() && !end_of_block_or_directive_body(b, l)) {
          if (modifier_clause(b, l + 1)) continue;
          if (nextTokenIs(b, COND_IF) && if_directive(b, l + 1, content)) continue;
          consumeOneToken(b, l + 1);
        }
        break;
      case ARRAY_ITEMS:
        // Array branches stop at a directive token or ']'; whenever a round consumes nothing, one
        // token is skipped, so the loop always advances.
        while (!b.eof() && !end_of_directive_body(b, l) && !nextTokenIs(b, R_BRACKET)) {
          int pos = current_position_(b);
          array_items_until_directive(b, l + 1);
          if (current_position_(b) == pos) consumeOneToken(b, l + 1);
        }
        break;
      default:
        statement_list(b, l + 1, SwiftParser::end_of_block_or_directive_body);
        break;
    }
  }

  static void array_items_until_directive(PsiBuilder b, int l) {
    if (nextTokenIs(b, COND_IF)) {
      if_directive(b, l + 1, DirectiveContent.ARRAY_ITEMS);
      return;
    }
    Marker item = b.mark();
    // A failed expression consumes nothing and returns; the caller then skips one token.
    if (!expression(b, l + 1)) {
      item.drop();
      return;
    }
    if (consumeToken(b, COLON)) {
      if (!expression(b, l + 1)) emptyExpression(b);
      item.done(DICTIONARY_ITEM);
    }
    else {
      item.drop();
    }
    // The comma is optional, so the last item before '#endif' needs none.
    consumeToken(b, COMMA);
  }

  // conditionally_not_compiled_code ::= tokens up to the matching '#elseif', '#else' or '#endif'
  static boolean conditionally_not_compiled_code(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    // depth counts nested '#if's so their #else and #endif are skipped. In 'x #if A y #else z
    // #endif #endif' the inner #if raises depth to 1, its #else is passed over, its #endif brings
    // depth back to 0, and the outer #endif stops the scan.
    int depth = 0;
    int start = current_position_(b);
    while (!b.eof()) {
      IElementType t = b.getTokenType();
      if (depth == 0 && (t == COND_ELSE || t == COND_ELSE_IF || t == COND_END_IF)) break;
      if (t == COND_IF) depth++;
      if (t == COND_END_IF) depth--;
      b.advanceLexer();
    }
    // An empty branch gives false and leaves no node.
    boolean r = current_position_(b) > start;
    exit_section_(b, m, CONDITIONALLY_NOT_COMPILED_CODE, r);
    return r;
  }

  // Whether the '#if' at the current token holds switch cases, i.e. its first line after the
  // condition starts with 'case', 'default' or '@unknown'.
  static boolean directive_holds_switch_cases(PsiBuilder b) {
    Marker m = b.mark();
    b.advanceLexer();
    while (!b.eof() && !isLineFeed(b, 0)) b.advanceLexer();
    IElementType t = b.getTokenType();
    // '@' counts for '@unknown default:', and a nested '#if' is taken to hold cases as well.
    boolean r = t == CASE || t == DEFAULT || t == AT || t == COND_IF;
    m.rollbackTo();
    return r;
  }

  // directive_condition ::= directive_conjunction ('||' directive_conjunction)*
  static boolean directive_condition(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "directive_condition")) return false;
    Marker m = b.mark();
    if (!directive_conjunction(b, l + 1)) {
      m.drop();
      return false;
    }
    boolean any = false;
    // double_char_operator requires two '|' tokens with no whitespace between; both are then
    // consumed.
    while (double_char_operator(b, "|")) {
      b.advanceLexer();
      b.advanceLexer();
      if (!directive_conjunction(b, l + 1)) b.error("Condition expected");
      any = true;
    }
    // Only 'a || b' gets a DIRECTIVE_DISJUNCTION; one operand passes through unwrapped.
    if (any) m.done(DIRECTIVE_DISJUNCTION);
    else m.drop();
    return true;
  }

  static boolean double_char_operator(PsiBuilder b, String ch) {
    // The current token must be an operator character with text ch; the probe then reads the next
    // token's text and the whitespace in front of it.
    if (!OP_CHARS.contains(b.getTokenType()) || !ch.equals(b.getTokenText())) return false;
    Marker m = b.mark();
    b.advanceLexer();
    boolean r = ch.equals(b.getTokenText()) && !isWhiteSpace(b, 0);
    m.rollbackTo();
    return r;
  }

  // directive_conjunction ::= directive_unary ('&&' directive_unary)*
  static boolean directive_conjunction(PsiBuilder b, int l) {
    Marker m = b.mark();
    if (!directive_unary(b, l + 1)) {
      m.drop();
      return false;
    }
    boolean any = false;
    // '&&' is two AND tokens; their spacing is not checked here.
    while (nextTokenIs(b, AND) && b.lookAhead(1) == AND) {
      consumeToken(b, AND);
      consumeToken(b, AND);
      if (!directive_unary(b, l + 1)) b.error("Condition expected");
      any = true;
    }
    if (any) m.done(DIRECTIVE_CONJUNCTION);
    else m.drop();
    return true;
  }

  // directive_unary ::= '!' directive_unary | directive_primary
  static boolean directive_unary(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "directive_unary")) return false;
    // '!' nests by recursion, so '!!A' gives two DIRECTIVE_NEGATION levels.
    if (nextTokenIs(b, EXCL)) {
      Marker m = enter_section_(b);
      consumeToken(b, EXCL);
      if (!directive_unary(b, l + 1)) b.error("Condition expected");
      exit_section_(b, m, DIRECTIVE_NEGATION, true);
      return true;
    }
    return directive_primary(b, l + 1);
  }

  // directive_primary ::= '(' directive_condition ')' | 'true' | 'false' | canImport(...) | swift(...)
  //                     | compiler(...) | name '(' ... ')' | name
  static boolean directive_primary(PsiBuilder b, int l) {
    IElementType t = b.getTokenType();
    if (t == L_PAREN) {
      Marker m = enter_section_(b);
      consumeToken(b, L_PAREN);
      if (!directive_condition(b, l + 1)) b.error("Condition expected");
      expect(b, R_PAREN, "')'");
      exit_section_(b, m, DIRECTIVE_PARENTHESIZED_CONDITION, true);
      return true;
    }
    // true and false are keyword tokens and become a DIRECTIVE_BOOLEAN.
    if (t == TRUE || t == FALSE) return single_token_expression(b, DIRECTIVE_BOOLEAN);
    if (t != IDENTIFIER && !KEYWORD_NAMES.contains(t)) return false;
    String name = b.getTokenText();
    Marker m = enter_section_(b);
    b.advanceLexer();
    // A name without a glued '(' is a flag such as DEBUG.
    if (!nextTokenIs(b, L_PAREN) || !glued(b)) {
      exit_section_(b, m, DIRECTIVE_FLAG, true);
      return true;
    }
    consumeToken(b, L_PAREN);
    IElementType type;
    if ("canImport".equals(name)) {
      type = DIRECTIVE_CAN_IMPORT;
      if (!import_path(b, l + 1)) b.error("Module name expected");
      // Further arguments of canImport after the module path are skipped as balanced tokens.
      if (consumeToken(b, COMMA)) balanced_tokens_until(b, R_PAREN, R_PAREN);
    }
    else if ("swift".equals(name) || "compiler".equals(name)) {
      type = DIRECTIVE_LANG_VERSION;
      while (OP_CHARS.contains(b.getTokenType())) b.advanceLexer();
      Marker v = enter_section_(b);
      boolean r = false;
      while (NUMBER_LITERALS.contains(b.getTokenType()) || nextTokenIs(b, DOT)) {
        b.advanceLexer();
        r = true;
      }
      exit_section_(b, v, LANG_VERSION, r);
      if (!r) b.error("Version expected");
    }
    else {
      type = DIRECTIVE_CALL;
      // Any other call keeps its arguments as raw tokens, as in 'os(iOS)'.
      balanced_tokens_until(b, R_PAREN, R_PAREN);
    }
    expect(b, R_PAREN, "')'");
    exit_section_(b, m, type, true);
    return true;
  }

  // ---------------------------------------------------------------------------------------------
  // Comments (lexed by the comment lexer)

  // eol_comment ::= comment_item*
  public static boolean eol_comment(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "eol_comment")) return false;
    resetMultilineParametersTagPresentIfNew(b);
    comment_items(b, l + 1);
    return true;
  }

  // block_comment ::= comment_item*
  public static boolean block_comment(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "block_comment")) return false;
    comment_items(b, l + 1);
    return true;
  }

  static void resetMultilineParametersTagPresentIfNew(PsiBuilder b) {
  }

  static void comment_items(PsiBuilder b, int l) {
    while (!b.eof()) {
      IElementType t = b.getTokenType();
      // '``' opens a DocC symbol link.
      if (t == COMMENT_DOCC_REFERENCE_DELIMITER) {
        docc_symbol_reference_link(b, l + 1);
        continue;
      }
      // A tag delimiter, alone or after one space, starts a tag only at the start of a comment
      // line, as in '- Returns:'; if the tag fails the token is skipped as text.
      if ((t == COMMENT_TAG_DELIMITER || t == COMMENT_SPACE && b.lookAhead(1) == COMMENT_TAG_DELIMITER)
          && comment_line_start(b) && comment_tag(b, l + 1)) {
        continue;
      }
      // Any other comment token is plain text.
      b.advanceLexer();
    }
  }

  // Only spaces stand between the current token and the start of a comment line: the comment's
  // begin token, a line break (with the leading '*' of a block comment line) or the text's start.
  static boolean comment_line_start(PsiBuilder b) {
    // rawLookup with negative offsets looks back over raw tokens, whitespace included;
    // COMMENT_SPACE tokens are skipped backwards first.
    int i = -1;
    while (b.rawLookup(i) == COMMENT_SPACE) i--;
    IElementType t = b.rawLookup(i);
    return t == null || t == TokenType.WHITE_SPACE || t == EOL_COMMENT_BEGIN || t == BLOCK_COMMENT_BEGIN;
  }

  // comment_tag ::= [space] '-' ['Parameters' ':'] | ['Parameter'] name ':' [space] | tag_name ':'
  static boolean comment_tag(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    // The leading space and the '-' are consumed when present.
    consumeToken(b, COMMENT_SPACE);
    consumeToken(b, COMMENT_TAG_DELIMITER);
    while (consumeToken(b, COMMENT_SPACE)) ;
    // A tag needs a word after the dash; otherwise the section rolls back and the dash is left as
    // text.
    if (!nextTokenIs(b, COMMENT_IDENTIFIER) && !nextTokenIs(b, COMMENT_CONTENT)) {
      exit_section_(b, m, null, false);
      return false;
    }
    String first = b.getTokenText();
    IElementType type;
    // '- Parameters:' opens a list; the flag it sets makes later '- name:' lines parameter items.
    if ("Parameters".equalsIgnoreCase(first) && lookAheadSkippingSpaces(b, 1) == COMMENT_COLON) {
      b.advanceLexer();
      skipCommentSpaces(b);
      consumeToken(b, COMMENT_COLON);
      setMultilineParametersTagPresent(b, l);
      type = MULTILINE_PARAMETERS_TAG;
    }
    else if ("Parameter".equalsIgnoreCase(first) && lookAheadSkippingSpaces(b, 1) != COMMENT_COLON) {
      b.advanceLexer();
      skipCommentSpaces(b);
      comment_reference(b, l + 1);
      skipCommentSpaces(b);
      consumeToken(b, COMMENT_COLON);
      skipCommentSpaces(b);
      type = SINGLE_LINE_PARAMETER;
    }
    else if (isMultilineParametersTagPresent(b, l) && lookAheadSkippingSpaces(b, 1) == COMMENT_COLON
             && !isKnownTagName(first)) {
      // Inside a Parameters list, '- name:' with a name that is not a known tag word is a
      // parameter item; known words such as Returns reach the next branch.
      comment_reference(b, l + 1);
      skipCommentSpaces(b);
      consumeToken(b, COMMENT_COLON);
      skipCommentSpaces(b);
      type = MULTILINE_PARAMETER_ITEM;
    }
    else if (lookAheadSkippingSpaces(b, 1) == COMMENT_COLON) {
      // Any other 'word:' is a plain tag, and it ends the Parameters list by resetting the flag.
      resetMultilineParametersTagPresent(b, l);
      b.advanceLexer();
      skipCommentSpaces(b);
      consumeToken(b, COMMENT_COLON);
      type = COMMENT_TAG;
    }
    else {
      exit_section_(b, m, null, false);
      return false;
    }
    exit_section_(b, m, type, true);
    return true;
  }

  static boolean isKnownTagName(String name) {
    // Names are compared lower-cased, so Returns and returns both match; null is never a tag name.
    return name != null && Set.of("returns", "throws", "note", "warning", "precondition", "postcondition",
                                  "requires", "complexity", "important", "attention", "author", "authors", "bug",
                                  "copyright", "date", "experiment", "invariant", "remark", "remarks", "seealso",
                                  "since", "todo", "version", "parameters", "parameter")
                              .contains(name.toLowerCase());
  }

  static IElementType lookAheadSkippingSpaces(PsiBuilder b, int steps) {
    // steps is the first offset looked at; spaces are skipped and the first other type returned,
    // null at the end.
    int i = steps;
    while (b.lookAhead(i) == COMMENT_SPACE) i++;
    return b.lookAhead(i);
  }

  static void skipCommentSpaces(PsiBuilder b) {
    while (consumeToken(b, COMMENT_SPACE)) ;
  }

  // A name in a doc comment that refers to a parameter.
  static boolean comment_reference(PsiBuilder b, int l) {
    // The name token becomes a REFERENCE_EXPRESSION that stands for the parameter.
    if (!nextTokenIs(b, COMMENT_IDENTIFIER) && !nextTokenIs(b, COMMENT_CONTENT)) return false;
    Marker m = enter_section_(b);
    b.advanceLexer();
    exit_section_(b, m, REFERENCE_EXPRESSION, true);
    return true;
  }

  // docc_symbol_reference_link ::= '``' docc_symbol_reference_element '``'
  static boolean docc_symbol_reference_link(PsiBuilder b, int l) {
    Marker m = enter_section_(b);
    consumeToken(b, COMMENT_DOCC_REFERENCE_DELIMITER);
    docc_symbol_reference_element(b, l + 1);
    // The closing '``' is expected even when no symbol parsed.
    expect(b, COMMENT_DOCC_REFERENCE_DELIMITER, "'``'");
    exit_section_(b, m, DOCC_SYMBOL_REFERENCE_LINK, true);
    return true;
  }

  // docc_symbol_reference_element ::= docc_symbol_identifier ('/' docc_symbol_identifier)*, nested to the left
  static boolean docc_symbol_reference_element(PsiBuilder b, int l) {
    Marker m = b.mark();
    // A leading '/' is allowed before the first name.
    if (nextTokenIs(b, COMMENT_DOCC_REFERENCE_IDENTIFIER_SEPERATOR)) b.advanceLexer();
    // Without a symbol name the marker rolls back, undoing a leading '/' as well.
    if (!docc_symbol_identifier(b, l + 1)) {
      m.rollbackTo();
      return false;
    }
    // Each '/' wraps the path so far, as in import_path: 'A/B/c' gives three nested
    // DOCC_SYMBOL_REFERENCE_ELEMENT nodes; a missing name after a '/' ends the path.
    while (nextTokenIs(b, COMMENT_DOCC_REFERENCE_IDENTIFIER_SEPERATOR)) {
      m.done(DOCC_SYMBOL_REFERENCE_ELEMENT);
      m = m.precede();
      b.advanceLexer();
      if (!docc_symbol_identifier(b, l + 1)) break;
    }
    m.done(DOCC_SYMBOL_REFERENCE_ELEMENT);
    return true;
  }

  // docc_symbol_identifier ::= name [call_signature] [type_qualifier] [usr_qualifier]
  static boolean docc_symbol_identifier(PsiBuilder b, int l) {
    if (!nextTokenIs(b, COMMENT_DOCC_REFERENCE_NAME)) return false;
    Marker m = enter_section_(b);
    consumeToken(b, COMMENT_DOCC_REFERENCE_NAME);
    // A function signature follows the name as parameter-signature tokens up to its closing
    // delimiter, which is expected.
    if (nextTokenIs(b, COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_START)) {
      Marker s = enter_section_(b);
      consumeToken(b, COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_START);
      while (consumeToken(b, COMMENT_DOCC_REFERENCE_PARAMETER_SIGNATURE)) ;
      expect(b, COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_END, "')'");
      exit_section_(b, s, DOCC_SYMBOL_IDENTIFIER_CALL_SIGNATURE, true);
    }
    // The type and USR qualifiers are optional single tokens, read in this order.
    consumeToken(b, COMMENT_DOCC_REFERENCE_TYPE_QUALIFIER);
    consumeToken(b, COMMENT_DOCC_REFERENCE_USR_QUALIFIER);
    exit_section_(b, m, DOCC_SYMBOL_IDENTIFIER, true);
    return true;
  }
}
