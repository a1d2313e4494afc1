package com.jetbrains.swift.lexer;

import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lang.parser.SwiftCodeFragmentType;
import com.jetbrains.swift.lang.parser.SwiftFileElementType;

import static com.intellij.psi.TokenType.WHITE_SPACE;
import static com.jetbrains.swift.SwiftParserTypes.*;

/**
 * Shared element-type and token sets for the Swift lexer, parser and PSI. Every field is implicitly
 * public, static and final, and is built once when the interface is initialized. Fields initialize
 * in textual order, so a set built with orSet must stay below the sets it combines.
 */
public interface SwiftTokenTypes {
  /**
   * The file and code-fragment element types are single shared instances: node types are compared by
   * identity.
   */
  IFileElementType SWIFT_FILE = new SwiftFileElementType();
  IFileElementType CODE_FRAGMENT = new SwiftCodeFragmentType("CODE_FRAGMENT");
  /** A fragment parsed as a single type (SwiftPsiElementFactory's type fragments). */
  IFileElementType TYPE_CODE_FRAGMENT = new SwiftCodeFragmentType("TYPE_CODE_FRAGMENT", TYPE_FRAGMENT);

  // ---- comments and whitespace

  /** SHEBANG_COMMENT is included, so a shebang line is handled like any other comment. */
  TokenSet COMMENTS = TokenSet.create(EOL_COMMENT, BLOCK_COMMENT, SHEBANG_COMMENT);
  TokenSet WHITESPACES = TokenSet.create(WHITE_SPACE);
  TokenSet COMMENTS_WHITESPACES = TokenSet.orSet(COMMENTS, WHITESPACES);
  /** Also holds ERROR_ELEMENT and BAD_CHARACTER: code skipping this set passes over error nodes too. */
  TokenSet COMMENTS_WHITESPACES_ERRORS =
    TokenSet.orSet(COMMENTS_WHITESPACES, TokenSet.create(TokenType.ERROR_ELEMENT, TokenType.BAD_CHARACTER));

  /** Openers of the inside of a comment, as SwiftCommentLexer returns them. */
  TokenSet COMMENT_BEGIN_TOKENS = TokenSet.create(EOL_COMMENT_BEGIN, BLOCK_COMMENT_BEGIN);
  /** Text leaves inside a comment that the formatter leaves where they are. */
  TokenSet COMMENT_CONTENTS = TokenSet.create(COMMENT_CONTENT, COMMENT_SPACE, COMMENT_IDENTIFIER, COMMENT_COLON,
                                              COMMENT_TAG_DELIMITER, BLOCK_COMMENT_END);
  /** Every leaf a comment is made of, the comments themselves included. */
  TokenSet COMMENT_LEAVES = TokenSet.orSet(COMMENTS, COMMENT_BEGIN_TOKENS, COMMENT_CONTENTS, TokenSet.create(
    COMMENT_DOCC_REFERENCE_DELIMITER, COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_END,
    COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_START, COMMENT_DOCC_REFERENCE_IDENTIFIER_SEPERATOR,
    COMMENT_DOCC_REFERENCE_NAME, COMMENT_DOCC_REFERENCE_PARAMETER_SIGNATURE, COMMENT_DOCC_REFERENCE_TYPE_QUALIFIER,
    COMMENT_DOCC_REFERENCE_USR_QUALIFIER));
  /** The leaves a comment starts or ends with, as seen from the code beside it. */
  TokenSet COMMENT_EDGE_TOKENS = TokenSet.orSet(COMMENTS, COMMENT_BEGIN_TOKENS, TokenSet.create(BLOCK_COMMENT_END));
  TokenSet COMMENT_LEAVES_WHITESPACES = TokenSet.orSet(COMMENT_LEAVES, WHITESPACES);
  TokenSet COMMENT_LEAVES_WHITESPACES_ERRORS =
    TokenSet.orSet(COMMENT_LEAVES_WHITESPACES, TokenSet.create(TokenType.ERROR_ELEMENT, TokenType.BAD_CHARACTER));

  TokenSet SEMICOLON_AND_WHITESPACE = TokenSet.create(SEMICOLON, WHITE_SPACE);
  TokenSet SEMICOLON_WHITESPACE_AND_COMMENTS = TokenSet.orSet(SEMICOLON_AND_WHITESPACE, COMMENTS);

  // ---- literals

  TokenSet ISTRING_BEGIN_TOKENS = TokenSet.create(ISTRING_BEGIN, IMULTILINE_STRING_BEGIN);
  TokenSet ISTRING_END_TOKENS = TokenSet.create(ISTRING_END, IMULTILINE_STRING_END);
  /**
   * Backslash tokens of a string: escape sequences (newline, unicode, raw escapes) and ISTRING_ESCAPE, the
   * backslash of an interpolation or of a line continuation.
   */
  TokenSet ISTRING_ESCAPES = TokenSet.create(ISTRING_ESCAPE_SEQUENCE, ISTRING_ESCAPE);
  /** The children of a string that make up its value. */
  TokenSet ISTRING_CONTENTS = TokenSet.create(ISTRING_CONTENT, ISTRING_ESCAPE_SEQUENCE, ISTRING_ESCAPE,
                                              INTERPOLATION_EXPRESSION);
  /** Tokens of single-line strings. */
  TokenSet ISTRINGS = TokenSet.create(ISTRING_BEGIN, ISTRING_CONTENT, ISTRING_ESCAPE_SEQUENCE, ISTRING_END);
  /** Tokens of multiline strings (content and escapes are shared with single-line ones). */
  TokenSet ISTRINGS_MULTILINE = TokenSet.create(IMULTILINE_STRING_BEGIN, IMULTILINE_STRING_END, IMULTILINE_STRING_INDENT,
                                                ISTRING_CONTENT, ISTRING_ESCAPE_SEQUENCE, ISTRING_ESCAPE);
  /** Every token a string literal is made of, also the escape tokens of the highlighting lexer. */
  TokenSet ALL_STRINGS = TokenSet.orSet(ISTRINGS, ISTRINGS_MULTILINE, TokenSet.create(
    StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN, StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN,
    StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN));

  TokenSet REGEX_BEGIN_TOKENS = TokenSet.create(REGEX_BEGIN, BARE_SLASH_REGEX_BEGIN);
  TokenSet REGEX_END_TOKENS = TokenSet.create(REGEX_END, BARE_SLASH_REGEX_END);
  /** Tokens of a #/.../# regex, which may span lines. */
  TokenSet IMULTILINE_REGEX = TokenSet.create(REGEX_BEGIN, REGEX_CONTENT, REGEX_END);

  TokenSet NUMBERS = TokenSet.create(BINARY_LITERAL, DECIMAL_LITERAL, HEXADECIMAL_LITERAL, OCTAL_LITERAL,
                                     FLOATING_POINT_LITERAL_DEC, FLOATING_POINT_LITERAL_HEX);
  /** #file, #line, ... */
  TokenSet MAGIC_LITERALS = TokenSet.create(FILE, FILE_ID, FILE_PATH, LINE, COLUMN, FUNCTION);
  /** The child of a LITERAL_EXPRESSION that gives its kind. */
  TokenSet LITERALS = TokenSet.orSet(NUMBERS, MAGIC_LITERALS, TokenSet.create(STRING, TRUE, FALSE, NIL));
  TokenSet PLAYGROUND_LITERAL_EXPRESSIONS =
    TokenSet.create(COLOR_LITERAL_EXPRESSION, FILE_LITERAL_EXPRESSION, IMAGE_LITERAL_EXPRESSION);

  // ---- keywords and names

  TokenSet KEYWORDS = TokenSet.create(
    ANY, AS, ASSOCIATEDTYPE, BREAK, CASE, CATCH, CLASS, CLASS_SELF, CONTINUE, DEFAULT, DEFER, DEINIT, DO, ELSE, ENUM,
    EXTENSION, FALLTHROUGH, FALSE, FILEPRIVATE, FOR, FUNC, GUARD, IF, IMPORT, IN, INIT, INOUT, INSTANCE_SELF, INTERNAL,
    IS, LET, NIL, OPERATOR, PRECEDENCEGROUP, PRIVATE, PROTOCOL, PUBLIC, REPEAT, RETHROWS, RETURN, STATIC, STRUCT,
    SUBSCRIPT, SUPER, SWITCH, THROW, THROWS, TRUE, TRY, TYPEALIAS, VAR, WHERE, WHILE,
    FILE, FILE_ID, FILE_PATH, LINE, COLUMN, FUNCTION, COND_IF, COND_ELSE_IF, COND_ELSE, COND_END_IF);
  TokenSet SELF_TOKENS = TokenSet.create(INSTANCE_SELF, CLASS_SELF);
  TokenSet THROWS_KEYWORDS = TokenSet.create(THROWS, RETHROWS);
  /** The keyword before a binding in a condition: if let x = ..., guard var x = ... */
  TokenSet OPTIONAL_BINDING_PREFIXES = TokenSet.create(LET, VAR);
  TokenSet PARAMETER_MODIFIERS = TokenSet.create(LET, VAR, INOUT);

  /** OPERATOR_SIGN is included, so an operator name counts as an identifier. */
  TokenSet IDENTIFIERS = TokenSet.create(IDENTIFIER, OPERATOR_SIGN);
  TokenSet IDENTIFIERS_AND_KEYWORDS = TokenSet.orSet(TokenSet.create(IDENTIFIER), KEYWORDS);

  /**
   * Keywords that may stand as a member name after '.' without backticks: every keyword except
   * init, deinit, the magic literals and the directives (Swift allows any keyword as a member name).
   */
  TokenSet KEYWORDS_ALLOWED_AS_MEMBER_NAMES = TokenSet.create(
    ANY, AS, ASSOCIATEDTYPE, BREAK, CASE, CATCH, CLASS, CLASS_SELF, CONTINUE, DEFAULT, DEFER, DO, ELSE, ENUM, EXTENSION,
    FALLTHROUGH, FALSE, FILEPRIVATE, FOR, FUNC, GUARD, IF, IMPORT, IN, INOUT, INSTANCE_SELF, INTERNAL, IS, LET, NIL,
    OPERATOR, PRECEDENCEGROUP, PRIVATE, PROTOCOL, PUBLIC, REPEAT, RETHROWS, RETURN, STATIC, STRUCT, SUBSCRIPT, SUPER,
    SWITCH, THROW, THROWS, TRUE, TRY, TYPEALIAS, VAR, WHERE, WHILE);
  /** Names after '.': also init, tuple indexes (t.0), plain identifiers and a doc comment's parameter names. */
  TokenSet REFERENCE_NAMES = TokenSet.orSet(KEYWORDS_ALLOWED_AS_MEMBER_NAMES,
                                            TokenSet.create(DECIMAL_LITERAL, INIT, IDENTIFIER, COMMENT_IDENTIFIER));
  /** Names after a leading '.' (implicit member expressions): .init, .default, ... */
  TokenSet IMPLICIT_REFERENCE_NAMES = TokenSet.orSet(KEYWORDS_ALLOWED_AS_MEMBER_NAMES, TokenSet.create(INIT, IDENTIFIER));
  /** Names that need no backticks where they stand alone: identifiers and self/Self/super/Any/init. */
  TokenSet NON_QUALIFIED_REFERENCE_NAMES = TokenSet.create(IDENTIFIER, INSTANCE_SELF, CLASS_SELF, SUPER, ANY, INIT);
  /** Keywords a declared member may be named without backticks. */
  TokenSet MEMBER_DECLARATION_NAMES = TokenSet.create(IDENTIFIER);
  /** Parameter names: any keyword but let, var and inout can be an external or internal name. */
  TokenSet PARAMETER_NAMES = TokenSet.orSet(TokenSet.andNot(KEYWORDS_ALLOWED_AS_MEMBER_NAMES, PARAMETER_MODIFIERS),
                                            TokenSet.create(IDENTIFIER, INIT, DEINIT));
  /** Argument labels and tuple item names: every parameter name and also inout, let and var. */
  TokenSet PARAMETER_NAMES_WITH_INOUT = TokenSet.orSet(PARAMETER_NAMES, PARAMETER_MODIFIERS);
  /** Labels of trailing closures (foo {} bar: {}). */
  TokenSet TRAILING_CLOSURE_ARGUMENT_NAMES = TokenSet.orSet(PARAMETER_NAMES_WITH_INOUT);

  /** The token of a declaration specifier: an identifier modifier or one of the keyword ones. */
  TokenSet DECLARATION_SPECIFIER_TOKENS = TokenSet.create(IDENTIFIER, CLASS, PRIVATE, PUBLIC, STATIC, INTERNAL, FILEPRIVATE);

  // ---- operators

  /** The tokens an operator is made of (each operator character is one token). */
  TokenSet OPERATORS = TokenSet.create(EQUAL, LESS, MORE, AND, MINUS, EXCL, QUESTION_MARK, DOT, SLASH, OPERATOR_HEAD,
                                       OPERATOR_CHAR);
  /** The tokens that can start an operator after '=' or a name (all but '.', which starts a member). */
  TokenSet OPERATOR_HEAD_TOKEN = TokenSet.create(EQUAL, LESS, MORE, AND, MINUS, EXCL, QUESTION_MARK, SLASH, OPERATOR_HEAD);
  /** Operator nodes of the language itself (not declared by code). */
  TokenSet BUILT_IN_OPERATORS = TokenSet.create(AS_OPERATOR, IS_OPERATOR, QUESTION_OPERATOR, COLON_OPERATOR, TRY_OPERATOR);
  TokenSet TERNARY_OPERATOR_PARTS = TokenSet.create(QUESTION_OPERATOR, COLON_OPERATOR);
  /** The marks of an optional type or initializer: T?, T!, init?, init! */
  TokenSet OPTIONAL_SUFFIX = TokenSet.create(QUESTION_MARK, EXCL);

  // ---- declarations

  TokenSet CLASSES = TokenSet.create(CLASS_DECLARATION, PROTOCOL_DECLARATION, STRUCT_DECLARATION, ENUM_DECLARATION,
                                     EXTENSION_DECLARATION, ACTOR_DECLARATION);
  /** CLASSES plus precedence group declarations. */
  TokenSet CONTAINER_DECLARATIONS = TokenSet.orSet(CLASSES, TokenSet.create(PRECEDENCE_GROUP_DECLARATION));
  /** Declarations of named types (extensions are not types of their own). */
  TokenSet TYPE_DECLARATIONS = TokenSet.create(CLASS_DECLARATION, PROTOCOL_DECLARATION, STRUCT_DECLARATION,
                                               ENUM_DECLARATION, EXTENSION_DECLARATION, ACTOR_DECLARATION,
                                               TYPE_ALIAS_DECLARATION, ASSOCIATED_TYPE_DECLARATION);
  TokenSet CLASS_CHILDREN_METHOD_LIKE = TokenSet.create(FUNCTION_DECLARATION, INITIALIZER_DECLARATION,
                                                        DEINITIALIZER_DECLARATION);
  /** The members of a type, nested types included. */
  TokenSet CLASS_CHILDREN = TokenSet.orSet(CLASS_CHILDREN_METHOD_LIKE, CLASSES, TokenSet.create(
    VARIABLE_DECLARATION, SUBSCRIPT_DECLARATION, TYPE_ALIAS_DECLARATION, ASSOCIATED_TYPE_DECLARATION, ENUM_CASE_CLAUSE));
  TokenSet TYPE_DECLARATIONS_AND_FUNCTIONS = TokenSet.orSet(CLASSES, CLASS_CHILDREN_METHOD_LIKE,
                                                            TokenSet.create(TYPE_ALIAS_DECLARATION, SUBSCRIPT_DECLARATION));
  TokenSet ENUM_CASES = TokenSet.create(RAW_ENUM_CASE, TAGGED_ENUM_CASE);
  /** Accessor clauses (get, set, willSet, didSet), not access-level keywords. */
  TokenSet MODIFIERS = TokenSet.create(GETTER_CLAUSE, SETTER_CLAUSE, DID_SET_CLAUSE, WILL_SET_CLAUSE);
  TokenSet IMPLICIT_PARAMETERS = TokenSet.create(IMPLICIT_PARAMETER_SET, IMPLICIT_PARAMETER_DID_SET,
                                                 IMPLICIT_PARAMETER_WILL_SET);
  TokenSet ATTRIBUTE_KINDS = TokenSet.create(ATTRIBUTE, CUSTOM_ATTRIBUTE, DECLARATION_SPECIFIER);
  TokenSet OPERATOR_CHILDREN = TokenSet.create(ASSOCIATIVITY_CLAUSE, PRECEDENCE_CLAUSE, ASSIGNMENT_CLAUSE);
  TokenSet PRECEDENCE_GROUP_ATTRIBUTES =
    TokenSet.create(PRECEDENCE_GROUP_ASSIGNMENT, PRECEDENCE_GROUP_ASSOCIATIVITY, PRECEDENCE_GROUP_RELATION);
  /** Old misspelt name of PRECEDENCE_GROUP_ATTRIBUTES. */
  TokenSet PRECEDENVE_GROUP_ATTRIBUTES = PRECEDENCE_GROUP_ATTRIBUTES;
  TokenSet REQUIREMENTS = TokenSet.create(SAME_TYPE_REQUIREMENT, CONFORMANCE_REQUIREMENT);

  // ---- types and patterns

  TokenSet TYPE_ELEMENTS = TokenSet.create(
    ANY_TYPE_ELEMENT, REFERENCE_TYPE_ELEMENT, TUPLE_TYPE_ELEMENT, FUNCTION_TYPE_ELEMENT, ARRAY_DICTIONARY_TYPE_ELEMENT,
    PROTOCOL_COMPOSITION_TYPE_ELEMENT, OPTIONAL_TYPE_ELEMENT, IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT,
    INOUT_ISOLATED_TYPE_ELEMENT, META_TYPE_ELEMENT, SOME_TYPE_ELEMENT, ELLIPSIS_TYPE_ELEMENT, PLACEHOLDER_TYPE_ELEMENT,
    EMPTY_TYPE_ELEMENT);
  /** Type elements whose wrapped type keeps the variance of the place: T?, T!, [T], (T), some T, the qualifier A of A.B */
  TokenSet COVARIANT_TYPE_ELEMENTS = TokenSet.create(REFERENCE_TYPE_ELEMENT, OPTIONAL_TYPE_ELEMENT, IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT,
                                                    ARRAY_DICTIONARY_TYPE_ELEMENT, TUPLE_TYPE_ELEMENT,
                                                    SOME_TYPE_ELEMENT, ANY_TYPE_ELEMENT, TUPLE_TYPE_ITEM);
  /** The type elements of an inheritance clause that can name a super type. */
  TokenSet SUPER_TYPES = TokenSet.create(REFERENCE_TYPE_ELEMENT, PROTOCOL_COMPOSITION_TYPE_ELEMENT);
  TokenSet TYPE_ANNOTATIONS = TokenSet.create(TYPE_ANNOTATION);

  /** Both are also in PATTERNS. */
  TokenSet NAME_PATTERNS = TokenSet.create(IDENTIFIER_PATTERN, WILDCARD_PATTERN);
  TokenSet PATTERNS = TokenSet.create(AS_PATTERN, WILDCARD_PATTERN, IDENTIFIER_PATTERN, VALUE_BINDING_PATTERN,
                                      TUPLE_PATTERN, ENUM_CASE_PATTERN, IS_PATTERN, EXPRESSION_PATTERN,
                                      OPTIONAL_PATTERN, TYPE_ANNOTATED_PATTERN, EMPTY_PATTERN);

  // ---- expressions

  TokenSet PRIMARY_EXPRESSIONS = TokenSet.create(
    REFERENCE_EXPRESSION, LITERAL_EXPRESSION, REGEX_LITERAL_EXPRESSION, ARRAY_DICTIONARY_EXPRESSION,
    IMPLICIT_MEMBER_EXPRESSION, PARENTHESIZED_EXPRESSION, INSTANCE_SELF_EXPRESSION, TYPE_SELF_EXPRESSION,
    SUPER_EXPRESSION, CLOSURE_EXPRESSION, WILDCARD_EXPRESSION, OPERATOR_REFERENCE_EXPRESSION, SELECTOR_EXPRESSION,
    KEY_PATH_EXPRESSION, KEY_PATH_STRING_EXPRESSION, ANY_TYPE_EXPRESSION, FUNCTION_TYPE_EXPRESSION,
    COLOR_LITERAL_EXPRESSION, FILE_LITERAL_EXPRESSION, IMAGE_LITERAL_EXPRESSION, DSOHANDLE_LITERAL_EXPRESSION,
    IMPLICIT_SELF_EXPRESSION, EMPTY_EXPRESSION);
  TokenSet POSTFIX_IF_CONFIG_EXPRESSION = TokenSet.create(ROOT_POSTFIX_IF_CONFIG_EXPRESSION,
                                                          NESTED_POSTFIX_IF_CONFIG_EXPRESSION);
  /** Expressions made of an expression and a suffix: calls, members, subscripts, !, ?, ... */
  TokenSet POSTFIX_EXPRESSIONS = TokenSet.orSet(POSTFIX_IF_CONFIG_EXPRESSION, TokenSet.create(
    POSTFIX_EXPRESSION, FORCED_VALUE_EXPRESSION, OPTIONAL_CHAINING_EXPRESSION, SUBSCRIPT_EXPRESSION, CALL_EXPRESSION,
    REFERENCE_EXPRESSION, QUALIFIED_SELF_EXPRESSION, IMPLICIT_FORCED_VALUE_EXPRESSION,
    IMPLICIT_OPTIONAL_CHAINING_EXPRESSION, IMPLICIT_SUBSCRIPT_EXPRESSION));
  /** Expressions that make up a chain a.b?.c!()[0], whose topmost node is the whole chain. */
  TokenSet REFERENCE_CHAIN_EXPRESSIONS = TokenSet.create(
    REFERENCE_EXPRESSION, CALL_EXPRESSION, SUBSCRIPT_EXPRESSION, FORCED_VALUE_EXPRESSION, OPTIONAL_CHAINING_EXPRESSION,
    QUALIFIED_SELF_EXPRESSION, IMPLICIT_MEMBER_EXPRESSION);
  TokenSet EXPRESSIONS = TokenSet.orSet(PRIMARY_EXPRESSIONS, POSTFIX_EXPRESSIONS, TokenSet.create(
    INOUT_EXPRESSION, PREFIX_EXPRESSION, COMPLEX_OPERATOR_EXPRESSION, TRY_EXPRESSION, AWAIT_EXPRESSION,
    CAPTURE_EXPRESSION, INTERPOLATION_EXPRESSION, IMPLICIT_MEMBER_EXPRESSION));
  TokenSet ARGUMENTS = TokenSet.create(ARGUMENT_LIST_ITEM, TRAILING_CLOSURE_ARGUMENT);
  TokenSet ARRAY_DICTIONARY_CONTENTS = TokenSet.orSet(EXPRESSIONS, TokenSet.create(DICTIONARY_ITEM));
  /** Elements the parser puts where something is missing; they have no text. */
  TokenSet EMPTY_ELEMENTS = TokenSet.create(EMPTY_EXPRESSION, EMPTY_NAME, EMPTY_PATTERN, EMPTY_TYPE_ELEMENT);
  /** The clauses of a directive condition that read like a call: os(macOS), canImport(X), swift(>=5) */
  TokenSet DIRECTIVE_CALLS = TokenSet.create(DIRECTIVE_CALL, DIRECTIVE_CAN_IMPORT, DIRECTIVE_LANG_VERSION);

  // ---- statements

  TokenSet CODE_BLOCKS = TokenSet.create(CODE_BLOCK, LAZY_CODE_BLOCK);
  /** CLOSURE_EXPRESSION and MODIFIER_BLOCK are bodies too. */
  TokenSet BLOCKS = TokenSet.create(CODE_BLOCK, LAZY_CODE_BLOCK, CLOSURE_EXPRESSION, MODIFIER_BLOCK);
  TokenSet SWITCH_LABELS = TokenSet.create(CASE_LABEL, DEFAULT_LABEL, SWITCH_LABEL);
  TokenSet CONDITION_CLAUSES = TokenSet.create(AVAILABILITY_CONDITION, OPTIONAL_BINDING_VARIABLE, CASE_CONDITION,
                                               EXPRESSION_CONDITION);
  TokenSet NON_EXPRESSION_STATEMENTS = TokenSet.create(
    LABELED_STATEMENT, FOR_IN_STATEMENT, WHILE_STATEMENT, REPEAT_WHILE_STATEMENT, IF_STATEMENT, SWITCH_STATEMENT,
    GUARD_STATEMENT, DO_CATCH_STATEMENT, BREAK_STATEMENT, CONTINUE_STATEMENT, FALLTHROUGH_STATEMENT, RETURN_STATEMENT,
    THROW_STATEMENT, DEFER_STATEMENT, VARIABLE_DECLARATION, FUNCTION_DECLARATION, SUBSCRIPT_DECLARATION,
    INITIALIZER_DECLARATION, DEINITIALIZER_DECLARATION, CLASS_DECLARATION, ENUM_DECLARATION, STRUCT_DECLARATION,
    EXTENSION_DECLARATION, PROTOCOL_DECLARATION, ACTOR_DECLARATION, OPERATOR_DECLARATION, TYPE_ALIAS_DECLARATION,
    ASSOCIATED_TYPE_DECLARATION, PRECEDENCE_GROUP_DECLARATION, IMPORT_DECLARATION, ENUM_CASE_CLAUSE,
    LINE_CONTROL_STATEMENT, DIAGNOSTIC_DIRECTIVE_STATEMENT, IF_DIRECTIVE, ELSE_IF_DIRECTIVE, ELSE_DIRECTIVE);
  /** Every expression also counts as a statement. */
  TokenSet STATEMENTS = TokenSet.orSet(NON_EXPRESSION_STATEMENTS, EXPRESSIONS);
  TokenSet STATEMENTS_AND_COMMENTS = TokenSet.orSet(STATEMENTS, COMMENTS);

  // ---- conditional compilation

  TokenSet DIRECTIVES = TokenSet.create(IF_DIRECTIVE, ELSE_DIRECTIVE, ELSE_IF_DIRECTIVE);
  /** The #if / #elseif / #else / #endif tokens. */
  TokenSet DIRECTIVE_CHILDREN = TokenSet.create(COND_IF, COND_ELSE_IF, COND_ELSE, COND_END_IF);
  /** Statements that start with '#' and stand at column 0 unless indented as code. */
  TokenSet DIRECTIVE_STATEMENTS = TokenSet.create(IF_DIRECTIVE, ELSE_DIRECTIVE, ELSE_IF_DIRECTIVE, COND_END_IF,
                                                  LINE_CONTROL_STATEMENT, DIAGNOSTIC_DIRECTIVE_STATEMENT);
  TokenSet DIRECTIVE_CONDITIONS = TokenSet.create(
    DIRECTIVE_CONDITION, DIRECTIVE_DISJUNCTION, DIRECTIVE_CONJUNCTION, DIRECTIVE_NEGATION, DIRECTIVE_CALL,
    DIRECTIVE_CAN_IMPORT, DIRECTIVE_BOOLEAN, DIRECTIVE_FLAG, DIRECTIVE_PARENTHESIZED_CONDITION, DIRECTIVE_LANG_VERSION);
  TokenSet COMPILER_CONDITIONS = DIRECTIVE_CONDITIONS;
  TokenSet DIRECTIVE_FLAGS = DIRECTIVE_CONDITIONS;
}
