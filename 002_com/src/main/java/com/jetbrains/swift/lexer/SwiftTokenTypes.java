/*
 * Groups Swift lexer tokens and parser element types into named IntelliJ TokenSets, and creates
 * the root element types for Swift files and code fragments. Many sets are unions built with
 * TokenSet.orSet from sets declared above them. A change to a base set such as COMMENTS, CLASSES,
 * EXPRESSIONS, PARAMETER_NAMES or KEYWORDS_ALLOWED_AS_MEMBER_NAMES therefore reaches every set
 * built from it. Sets listed by hand, such as TYPE_DECLARATIONS, NON_EXPRESSION_STATETEMENTS and
 * DIRECTIVE_FLAGS, must be edited on their own.
 */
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
 * Every field here is implicitly public static final and is initialized in textual order when the
 * interface is first initialized. A union must stay below its inputs, because a forward reference
 * by simple name in an initializer does not compile. Each orSet result is computed once, so its
 * membership is fixed after initialization.
 */
public interface SwiftTokenTypes {
  /**
   * Root element type for a whole Swift file, created once and shared through this constant.
   */
  IFileElementType SWIFT_FILE = new SwiftFileElementType();
  /**
   * Root element type for a general code fragment, built with only a debug name.
   */
  IFileElementType CODE_FRAGMENT = new SwiftCodeFragmentType("CODE_FRAGMENT");
  /**
   * Differs from CODE_FRAGMENT only by the extra TYPE_FRAGMENT argument passed to the same
   * SwiftCodeFragmentType constructor.
   */
  IFileElementType TYPE_CODE_FRAGMENT = new SwiftCodeFragmentType("TYPE_CODE_FRAGMENT", TYPE_FRAGMENT);

  /**
   * The three whole-comment tokens: end-of-line, block and shebang. COMMENTS_WHITESPACES_ERRORS,
   * COMMENTS_WHITESPACES, COMMENT_LEAVES, COMMENT_EDGE_TOKENS, SEMICOLON_WHITESPACE_AND_COMMENTS
   * and STATEMENTS_AND_COMMENTS are all built from it, so adding a comment kind here updates all
   * six.
   */
  TokenSet COMMENTS = TokenSet.create(EOL_COMMENT, BLOCK_COMMENT, SHEBANG_COMMENT);
  /**
   * Holds only the platform WHITE_SPACE type, and has no Swift-specific spacing tokens.
   */
  TokenSet WHITESPACES = TokenSet.create(WHITE_SPACE);

  /**
   * Adds ERROR_ELEMENT and BAD_CHARACTER to comments and white space. A loop that skips tokens in
   * this set also passes over parse errors and unlexable characters, while COMMENTS_WHITESPACES
   * stops at them.
   */
  TokenSet COMMENTS_WHITESPACES_ERRORS = TokenSet.orSet(COMMENTS, TokenSet.create(WHITE_SPACE, TokenType.ERROR_ELEMENT, TokenType.BAD_CHARACTER));
  TokenSet COMMENTS_WHITESPACES = TokenSet.orSet(COMMENTS, WHITESPACES);

  /**
   * Only the opening markers of line and block comments. The shebang has no begin token here.
   */
  TokenSet COMMENT_BEGIN_TOKENS = TokenSet.create(EOL_COMMENT_BEGIN, BLOCK_COMMENT_BEGIN);
  /**
   * Tokens inside a comment body, including doc parameter tags and items. BLOCK_COMMENT_END is
   * counted here as content and also in COMMENT_EDGE_TOKENS as an edge.
   */
  TokenSet COMMENT_CONTENTS = TokenSet.create(COMMENT_CONTENT, COMMENT_SPACE, COMMENT_IDENTIFIER, COMMENT_COLON,
                                              COMMENT_TAG_DELIMITER, BLOCK_COMMENT_END, COMMENT_TAG, SINGLE_LINE_PARAMETER,
                                              MULTILINE_PARAMETERS_TAG, MULTILINE_PARAMETER_ITEM);
  /**
   * Union of whole comments, begin markers, body contents and the DocC reference tokens, which
   * together make up every comment-related token kind named in this file.
   */
  TokenSet COMMENT_LEAVES = TokenSet.orSet(COMMENTS, COMMENT_BEGIN_TOKENS, COMMENT_CONTENTS, TokenSet.create(
    COMMENT_DOCC_REFERENCE_DELIMITER, COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_END,
    COMMENT_DOCC_REFERENCE_FUNCTION_DELIMITER_START, COMMENT_DOCC_REFERENCE_IDENTIFIER_SEPERATOR,
    COMMENT_DOCC_REFERENCE_NAME, COMMENT_DOCC_REFERENCE_PARAMETER_SIGNATURE, COMMENT_DOCC_REFERENCE_TYPE_QUALIFIER,
    COMMENT_DOCC_REFERENCE_USR_QUALIFIER));
  /**
   * Whole comments plus their begin and end markers, without body tokens such as COMMENT_CONTENT
   * or the DocC reference parts.
   */
  TokenSet COMMENT_EDGE_TOKENS = TokenSet.orSet(COMMENTS, COMMENT_BEGIN_TOKENS, TokenSet.create(BLOCK_COMMENT_END));
  /**
   * Comment leaves plus WHITE_SPACE. ERROR_ELEMENT and BAD_CHARACTER are added in the next set.
   */
  TokenSet COMMENT_LEAVES_WHITESPACES = TokenSet.orSet(COMMENT_LEAVES, WHITESPACES);
  /**
   * Same error additions as COMMENTS_WHITESPACES_ERRORS, applied to the wider comment-leaf set.
   */
  TokenSet COMMENT_LEAVES_WHITESPACES_ERRORS =
    TokenSet.orSet(COMMENT_LEAVES_WHITESPACES, TokenSet.create(TokenType.ERROR_ELEMENT, TokenType.BAD_CHARACTER));

  /**
   * Uses WHITE_SPACE directly rather than WHITESPACES, with the same single member.
   */
  TokenSet SEMICOLON_AND_WHITESPACE = TokenSet.create(SEMICOLON, WHITE_SPACE);
  /**
   * Semicolons, white space and whole comments. Comment body tokens from COMMENT_CONTENTS are not
   * members.
   */
  TokenSet SEMICOLON_WHITESPACE_AND_COMMENTS = TokenSet.orSet(SEMICOLON_AND_WHITESPACE, COMMENTS);

  /**
   * Only the plain STRING token. Interpolated string pieces are in ISTRINGS and
   * ISTRINGS_MULTILINE.
   */
  TokenSet STRINGS = TokenSet.create(STRING);

  /**
   * Single-line interpolated string tokens. ISTRING_ESCAPE is absent here, though
   * ISTRINGS_MULTILINE and ISTRING_ESCAPES contain it.
   */
  TokenSet ISTRINGS = TokenSet.create(ISTRING_BEGIN, ISTRING_CONTENT, ISTRING_ESCAPE_SEQUENCE, ISTRING_END);

  /**
   * Multiline interpolated string tokens, including the indent token. It shares ISTRING_CONTENT
   * and ISTRING_ESCAPE_SEQUENCE with ISTRINGS.
   */
  TokenSet ISTRINGS_MULTILINE = TokenSet.create(IMULTILINE_STRING_BEGIN, IMULTILINE_STRING_END, IMULTILINE_STRING_INDENT,
                                                ISTRING_CONTENT, ISTRING_ESCAPE_SEQUENCE, ISTRING_ESCAPE);
  /**
   * Opening tokens of both interpolated forms. ISTRING_END_TOKENS is the matching closing pair.
   */
  TokenSet ISTRING_BEGIN_TOKENS = TokenSet.create(ISTRING_BEGIN, IMULTILINE_STRING_BEGIN);
  TokenSet ISTRING_END_TOKENS = TokenSet.create(ISTRING_END, IMULTILINE_STRING_END);
  /**
   * Both escape kinds, whichever string form produced them.
   */
  TokenSet ISTRING_ESCAPES = TokenSet.create(ISTRING_ESCAPE_SEQUENCE, ISTRING_ESCAPE);
  /**
   * Besides raw text and escapes, this contains the INTERPOLATION_EXPRESSION element, which
   * EXPRESSIONS also holds. A segment test with this set therefore matches interpolated parts too.
   */
  TokenSet ISTRING_CONTENTS = TokenSet.create(ISTRING_CONTENT, ISTRING_ESCAPE_SEQUENCE, ISTRING_ESCAPE,
                                              INTERPOLATION_EXPRESSION);

  /**
   * Delimited and bare-slash regex openers. REGEX_END_TOKENS below has the closers in the same
   * order.
   */
  TokenSet REGEX_BEGIN_TOKENS = TokenSet.create(REGEX_BEGIN, BARE_SLASH_REGEX_BEGIN);
  TokenSet REGEX_END_TOKENS = TokenSet.create(REGEX_END, BARE_SLASH_REGEX_END);
  /**
   * Only the delimited regex tokens and the content. The bare-slash begin and end tokens are not
   * members.
   */
  TokenSet IMULTILINE_REGEX = TokenSet.create(REGEX_BEGIN, REGEX_CONTENT, REGEX_END);

  /**
   * Plain, interpolated and multiline string tokens plus the platform string-escape tokens. Regex
   * tokens and the INTERPOLATION_EXPRESSION element are not members.
   */
  TokenSet ALL_STRINGS = TokenSet.orSet(STRINGS, ISTRINGS, ISTRINGS_MULTILINE, TokenSet.create(
    StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN, StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN,
    StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN));

  /**
   * Numeric literal tokens only. Unlike LITERALS, it has no STRING, TRUE, FALSE, NIL or
   * magic-literal keywords.
   */
  TokenSet NUMBERS = TokenSet.create(BINARY_LITERAL, DECIMAL_LITERAL, HEXADECIMAL_LITERAL, FLOATING_POINT_LITERAL_DEC,
                                     FLOATING_POINT_LITERAL_HEX, HEXADECIMAL_LITERAL, OCTAL_LITERAL);

  /**
   * Includes LET, VAR, INOUT, INIT, DEINIT, FILE_ID and FILE_PATH. PARAMETER_NAMES drops LET, VAR,
   * INOUT, FILE_ID and FILE_PATH, and adds IDENTIFIER.
   */
  TokenSet KEYWORDS = TokenSet.create(CLASS, DEINIT, ENUM, EXTENSION, FUNC, IMPORT, INIT, LET, PROTOCOL, STATIC, STRUCT, SUBSCRIPT,
                                      TYPEALIAS, VAR, BREAK, CASE, CONTINUE, DEFAULT, DO, ELSE, FALLTHROUGH, IF, IN, FOR, RETURN, SWITCH,
                                      WHERE, WHILE, AS, IS, SUPER, INSTANCE_SELF, CLASS_SELF, COLUMN, FILE, FILE_ID, FILE_PATH, FUNCTION, LINE,
                                      OPERATOR, PRIVATE, FILEPRIVATE, INTERNAL, PUBLIC, INOUT, FALSE, TRUE, NIL, REPEAT, GUARD, THROWS,
                                      RETHROWS, CATCH, TRY, DEFER, THROW, ASSOCIATEDTYPE, ANY, PRECEDENCEGROUP);
  /**
   * THROWS and RETHROWS. The THROW statement keyword is not a member.
   */
  TokenSet THROWS_KEYWORDS = TokenSet.create(THROWS, RETHROWS);
  /**
   * The two binding keywords. PARAMETER_MODIFIERS holds these plus INOUT.
   */
  TokenSet OPTIONAL_BINDING_PREFIXES = TokenSet.create(LET, VAR);

  /**
   * The six nominal and extension declaration elements. CONTAINER_DECLARATIONS, CLASS_CHILDREN and
   * TYPE_DECLARATIONS_AND_FUNCTIONS are built from this set, so a new kind added here reaches all
   * three.
   */
  TokenSet CLASSES = TokenSet.create(
    CLASS_DECLARATION,
    PROTOCOL_DECLARATION,
    STRUCT_DECLARATION,
    ENUM_DECLARATION,
    EXTENSION_DECLARATION,
    ACTOR_DECLARATION
  );

  /**
   * CLASSES plus PRECEDENCE_GROUP_DECLARATION, which also has a braced body of members.
   */
  TokenSet CONTAINER_DECLARATIONS = TokenSet.orSet(CLASSES, TokenSet.create(PRECEDENCE_GROUP_DECLARATION));

  /**
   * Listed by hand, not built from CLASSES: it repeats the same six kinds and adds type alias and
   * associated type. A new kind added to CLASSES must also be added here.
   */
  TokenSet TYPE_DECLARATIONS = TokenSet.create(CLASS_DECLARATION, PROTOCOL_DECLARATION, STRUCT_DECLARATION,
                                               ENUM_DECLARATION, EXTENSION_DECLARATION, ACTOR_DECLARATION,
                                               TYPE_ALIAS_DECLARATION, ASSOCIATED_TYPE_DECLARATION);

  /**
   * Identifier and wildcard patterns, both also in PATTERNS.
   */
  TokenSet NAME_PATTERNS = TokenSet.create(
    IDENTIFIER_PATTERN,
    WILDCARD_PATTERN
  );

  /**
   * Condition elements of compiler directives. DIRECTIVE_FLAGS holds these same eight plus
   * DIRECTIVE_CONDITION, and neither set holds DIRECTIVE_CAN_IMPORT.
   */
  TokenSet COMPILER_CONDITIONS = TokenSet.create(
    DIRECTIVE_DISJUNCTION,
    DIRECTIVE_CONJUNCTION,
    DIRECTIVE_NEGATION,
    DIRECTIVE_CALL,
    DIRECTIVE_BOOLEAN,
    DIRECTIVE_FLAG,
    DIRECTIVE_PARENTHESIZED_CONDITION,
    DIRECTIVE_LANG_VERSION
  );

  /**
   * Every type element kind, including EMPTY_TYPE_ELEMENT, which also appears in EMPTY_ELEMENTS.
   */
  TokenSet TYPE_ELEMENTS = TokenSet.create(ANY_TYPE_ELEMENT,
                                           REFERENCE_TYPE_ELEMENT,
                                           TUPLE_TYPE_ELEMENT,
                                           FUNCTION_TYPE_ELEMENT,
                                           ARRAY_DICTIONARY_TYPE_ELEMENT,
                                           PROTOCOL_COMPOSITION_TYPE_ELEMENT,
                                           OPTIONAL_TYPE_ELEMENT, IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT,
                                           INOUT_ISOLATED_TYPE_ELEMENT,
                                           META_TYPE_ELEMENT, SOME_TYPE_ELEMENT, ELLIPSIS_TYPE_ELEMENT, PLACEHOLDER_TYPE_ELEMENT,
                                           EMPTY_TYPE_ELEMENT);

  /**
   * Subset of type kinds plus TUPLE_TYPE_ITEM, which TYPE_ELEMENTS lacks. Function, protocol
   * composition, inout, meta, ellipsis, placeholder and empty type elements are not members.
   */
  TokenSet COVARIANT_TYPE_ELEMENTS = TokenSet.create(REFERENCE_TYPE_ELEMENT, OPTIONAL_TYPE_ELEMENT, IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT,
                                                    ARRAY_DICTIONARY_TYPE_ELEMENT, TUPLE_TYPE_ELEMENT,
                                                    SOME_TYPE_ELEMENT, ANY_TYPE_ELEMENT, TUPLE_TYPE_ITEM);
  /**
   * Reference types and protocol compositions only.
   */
  TokenSet SUPER_TYPES = TokenSet.create(REFERENCE_TYPE_ELEMENT, PROTOCOL_COMPOSITION_TYPE_ELEMENT);

  /**
   * Identifier and operator sign tokens, without keywords.
   */
  TokenSet IDENTIFIERS = TokenSet.create(IDENTIFIER, OPERATOR_SIGN);
  /**
   * IDENTIFIER plus KEYWORDS. OPERATOR_SIGN is not a member, unlike IDENTIFIERS.
   */
  TokenSet IDENTIFIERS_AND_KEYWORDS = TokenSet.orSet(TokenSet.create(IDENTIFIER), KEYWORDS);

  /**
   * Primary expression elements, including the playground literal kinds and EMPTY_EXPRESSION.
   */
  TokenSet PRIMARY_EXPRESSIONS = TokenSet.create(
    REFERENCE_EXPRESSION, LITERAL_EXPRESSION, REGEX_LITERAL_EXPRESSION, ARRAY_DICTIONARY_EXPRESSION,
    IMPLICIT_MEMBER_EXPRESSION, PARENTHESIZED_EXPRESSION, INSTANCE_SELF_EXPRESSION, TYPE_SELF_EXPRESSION,
    SUPER_EXPRESSION, CLOSURE_EXPRESSION, WILDCARD_EXPRESSION, OPERATOR_REFERENCE_EXPRESSION, SELECTOR_EXPRESSION,
    KEY_PATH_EXPRESSION, KEY_PATH_STRING_EXPRESSION, ANY_TYPE_EXPRESSION, FUNCTION_TYPE_EXPRESSION,
    COLOR_LITERAL_EXPRESSION, FILE_LITERAL_EXPRESSION, IMAGE_LITERAL_EXPRESSION, DSOHANDLE_LITERAL_EXPRESSION,
    IMPLICIT_SELF_EXPRESSION, EMPTY_EXPRESSION);
  /**
   * Root and nested postfix conditional-compilation expressions, both merged into
   * POSTFIX_EXPRESSIONS.
   */
  TokenSet POSTFIX_IF_CONFIG_EXPRESSION = TokenSet.create(ROOT_POSTFIX_IF_CONFIG_EXPRESSION,
                                                          NESTED_POSTFIX_IF_CONFIG_EXPRESSION);
  /**
   * REFERENCE_EXPRESSION is in both this set and PRIMARY_EXPRESSIONS. The IMPLICIT_ forced-value,
   * chaining and subscript kinds appear only here and in EXPRESSIONS.
   */
  TokenSet POSTFIX_EXPRESSIONS = TokenSet.orSet(POSTFIX_IF_CONFIG_EXPRESSION, TokenSet.create(
    POSTFIX_EXPRESSION, FORCED_VALUE_EXPRESSION, OPTIONAL_CHAINING_EXPRESSION, SUBSCRIPT_EXPRESSION, CALL_EXPRESSION,
    REFERENCE_EXPRESSION, QUALIFIED_SELF_EXPRESSION, IMPLICIT_FORCED_VALUE_EXPRESSION,
    IMPLICIT_OPTIONAL_CHAINING_EXPRESSION, IMPLICIT_SUBSCRIPT_EXPRESSION));
  /**
   * Postfix-style links of a member chain plus IMPLICIT_MEMBER_EXPRESSION. The IMPLICIT_ postfix
   * kinds and the postfix if-config kinds are not members.
   */
  TokenSet REFERENCE_CHAIN_EXPRESSIONS = TokenSet.create(
    REFERENCE_EXPRESSION, CALL_EXPRESSION, SUBSCRIPT_EXPRESSION, FORCED_VALUE_EXPRESSION, OPTIONAL_CHAINING_EXPRESSION,
    QUALIFIED_SELF_EXPRESSION, IMPLICIT_MEMBER_EXPRESSION);
  /**
   * The three playground literals. DSOHANDLE_LITERAL_EXPRESSION, though primary, is not a member.
   */
  TokenSet PLAYGROUND_LITERAL_EXPRESSIONS =
    TokenSet.create(COLOR_LITERAL_EXPRESSION, FILE_LITERAL_EXPRESSION, IMAGE_LITERAL_EXPRESSION);

  /**
   * Union of primary and postfix expressions and the listed kinds. Most listed entries already
   * come from the first two sets. The new ones are COMPLEX_OPERATOR_EXPRESSION, INOUT, PREFIX,
   * TRY, AWAIT, CAPTURE and INTERPOLATION_EXPRESSION.
   */
  TokenSet EXPRESSIONS = TokenSet.orSet(PRIMARY_EXPRESSIONS, POSTFIX_EXPRESSIONS, TokenSet.create(COMPLEX_OPERATOR_EXPRESSION,
                                         INOUT_EXPRESSION,
                                         PREFIX_EXPRESSION,
                                         FORCED_VALUE_EXPRESSION,
                                         POSTFIX_EXPRESSION,
                                         OPTIONAL_CHAINING_EXPRESSION,
                                         SUBSCRIPT_EXPRESSION,
                                         CALL_EXPRESSION,
                                         WILDCARD_EXPRESSION,
                                         REFERENCE_EXPRESSION,
                                         LITERAL_EXPRESSION,
                                         ARRAY_DICTIONARY_EXPRESSION,
                                         IMPLICIT_MEMBER_EXPRESSION,
                                         PARENTHESIZED_EXPRESSION,
                                         QUALIFIED_SELF_EXPRESSION,
                                         SUPER_EXPRESSION,
                                         CLOSURE_EXPRESSION,
                                         EMPTY_EXPRESSION,
                                         OPERATOR_REFERENCE_EXPRESSION,
                                         SELECTOR_EXPRESSION,
                                         KEY_PATH_EXPRESSION,
                                         TRY_EXPRESSION,
                                         AWAIT_EXPRESSION,
                                         CAPTURE_EXPRESSION,
                                         INTERPOLATION_EXPRESSION,
                                         ANY_TYPE_EXPRESSION
  ));
  /**
   * Ordinary argument items and trailing closure arguments.
   */
  TokenSet ARGUMENTS = TokenSet.create(ARGUMENT_LIST_ITEM, TRAILING_CLOSURE_ARGUMENT);
  /**
   * Every expression kind plus DICTIONARY_ITEM, so a key-value pair and a bare element both match.
   */
  TokenSet ARRAY_DICTIONARY_CONTENTS = TokenSet.orSet(EXPRESSIONS, TokenSet.create(DICTIONARY_ITEM));
  /**
   * The empty placeholder of each kind. Each except EMPTY_NAME is also in EXPRESSIONS, PATTERNS or
   * TYPE_ELEMENTS.
   */
  TokenSet EMPTY_ELEMENTS = TokenSet.create(EMPTY_EXPRESSION, EMPTY_NAME, EMPTY_PATTERN, EMPTY_TYPE_ELEMENT);

  /**
   * Literal tokens, not elements: strings, numbers, booleans, nil and the magic-literal keywords,
   * including FILE_ID and FILE_PATH, which MAGIC_LITERALS lacks.
   */
  TokenSet LITERALS = TokenSet.create(STRING, FLOATING_POINT_LITERAL_DEC, BINARY_LITERAL, DECIMAL_LITERAL, HEXADECIMAL_LITERAL,
                                      OCTAL_LITERAL, FLOATING_POINT_LITERAL_HEX, FILE, FILE_ID, FILE_PATH, LINE, COLUMN, FUNCTION,
                                      TRUE, FALSE, NIL);

  /**
   * Every pattern element kind, including EMPTY_PATTERN.
   */
  TokenSet PATTERNS = TokenSet.create(
    AS_PATTERN,
    WILDCARD_PATTERN,
    IDENTIFIER_PATTERN,
    VALUE_BINDING_PATTERN,
    TUPLE_PATTERN,
    ENUM_CASE_PATTERN,
    IS_PATTERN,
    EXPRESSION_PATTERN,
    OPTIONAL_PATTERN,
    TYPE_ANNOTATED_PATTERN,
    EMPTY_PATTERN
  );

  /**
   * Implicit parameters of setter and observer clauses.
   */
  TokenSet IMPLICIT_PARAMETERS = TokenSet.create(IMPLICIT_PARAMETER_SET, IMPLICIT_PARAMETER_DID_SET, IMPLICIT_PARAMETER_WILL_SET);

  /**
   * OPERATOR_CHAR is a member here but not in OPERATOR_HEAD_TOKEN, which instead adds
   * QUESTION_MARK and SLASH.
   */
  TokenSet OPERATORS = TokenSet.create(EQUAL, LESS, MORE, AND, MINUS, EXCL, OPERATOR_HEAD, OPERATOR_CHAR);
  TokenSet OPERATOR_HEAD_TOKEN = TokenSet.create(EQUAL, LESS, MORE, AND, MINUS, EXCL, QUESTION_MARK, SLASH, OPERATOR_HEAD);
  /**
   * Built-in operator elements. TERNARY_OPERATOR_PARTS is the question and colon subset.
   */
  TokenSet BUILT_IN_OPERATORS = TokenSet.create(AS_OPERATOR, IS_OPERATOR, QUESTION_OPERATOR, COLON_OPERATOR, TRY_OPERATOR);
  /**
   * QUESTION_MARK and EXCL, both also in OPERATOR_HEAD_TOKEN.
   */
  TokenSet OPTIONAL_SUFFIX = TokenSet.create(QUESTION_MARK, EXCL);

  /**
   * Accessor and observer clause elements: get, set, didSet and willSet. Access-level keywords are
   * not members.
   */
  TokenSet MODIFIERS = TokenSet.create(GETTER_CLAUSE, SETTER_CLAUSE, DID_SET_CLAUSE, WILL_SET_CLAUSE);

  /**
   * OPTIONAL_BINDING_PREFIXES plus INOUT. PARAMETER_NAMES_WITH_INOUT is built from it.
   */
  TokenSet PARAMETER_MODIFIERS = TokenSet.create(LET, VAR, INOUT);

  /**
   * Raw-value and tagged enum case elements.
   */
  TokenSet ENUM_CASES = TokenSet.create(RAW_ENUM_CASE, TAGGED_ENUM_CASE);
  /**
   * Built-in attributes, custom attributes and declaration specifiers.
   */
  TokenSet ATTRIBUTE_KINDS = TokenSet.create(ATTRIBUTE, CUSTOM_ATTRIBUTE, DECLARATION_SPECIFIER);

  /**
   * Listed by hand: statements, every declaration kind and the directive statements. It does not
   * track CLASSES, and COND_END_IF, though in DIRECTIVE_STATEMENTS, is not a member.
   */
  TokenSet NON_EXPRESSION_STATETEMENTS = TokenSet.create(
    LABELED_STATEMENT,
    FOR_IN_STATEMENT,
    WHILE_STATEMENT,
    REPEAT_WHILE_STATEMENT,
    IF_STATEMENT,
    SWITCH_STATEMENT,
    GUARD_STATEMENT,
    DO_CATCH_STATEMENT,
    BREAK_STATEMENT,
    CONTINUE_STATEMENT,
    FALLTHROUGH_STATEMENT,
    RETURN_STATEMENT,
    THROW_STATEMENT,
    DEFER_STATEMENT,
    VARIABLE_DECLARATION,
    FUNCTION_DECLARATION,
    SUBSCRIPT_DECLARATION,
    INITIALIZER_DECLARATION,
    CLASS_DECLARATION,
    ENUM_DECLARATION,
    STRUCT_DECLARATION,
    EXTENSION_DECLARATION,
    PROTOCOL_DECLARATION,
    OPERATOR_DECLARATION,
    TYPE_ALIAS_DECLARATION,
    IMPORT_DECLARATION,
    DEINITIALIZER_DECLARATION, ACTOR_DECLARATION, ASSOCIATED_TYPE_DECLARATION, PRECEDENCE_GROUP_DECLARATION, ENUM_CASE_CLAUSE,
    LINE_CONTROL_STATEMENT, DIAGNOSTIC_DIRECTIVE_STATEMENT, IF_DIRECTIVE, ELSE_IF_DIRECTIVE, ELSE_DIRECTIVE);

  /**
   * Statements of every kind, with expressions included because an expression can stand as a
   * statement.
   */
  TokenSet STATEMENTS = TokenSet.orSet(NON_EXPRESSION_STATETEMENTS, EXPRESSIONS);
  /**
   * Adds only the whole-comment tokens. Comment body tokens are not members.
   */
  TokenSet STATEMENTS_AND_COMMENTS = TokenSet.orSet(STATEMENTS, COMMENTS);

  /**
   * Same-type and conformance requirement elements of a where clause.
   */
  TokenSet REQUIREMENTS = TokenSet.create(SAME_TYPE_REQUIREMENT, CONFORMANCE_REQUIREMENT);

  /**
   * Instance self and type Self tokens.
   */
  TokenSet SELF_TOKENS = TokenSet.create(SwiftParserTypes.INSTANCE_SELF, SwiftParserTypes.CLASS_SELF);

  /**
   * Keywords usable as a parameter name, plus IDENTIFIER. Compared with KEYWORDS it lacks LET,
   * VAR, INOUT, FILE_ID and FILE_PATH.
   */
  TokenSet PARAMETER_NAMES = TokenSet.create(CLASS,
                                             DEINIT,
                                             ENUM,
                                             EXTENSION,
                                             FUNC,
                                             IMPORT,
                                             INIT,
                                             PROTOCOL,
                                             STATIC,
                                             STRUCT,
                                             SUBSCRIPT,
                                             TYPEALIAS,
                                             ASSOCIATEDTYPE,
                                             BREAK,
                                             CASE,
                                             CONTINUE,
                                             DEFAULT,
                                             DO,
                                             ELSE,
                                             FALLTHROUGH,
                                             IF,
                                             IN,
                                             FOR,
                                             RETURN,
                                             SWITCH,
                                             WHERE,
                                             WHILE,
                                             AS,
                                             IS,
                                             SUPER,
                                             INSTANCE_SELF,
                                             CLASS_SELF,
                                             OPERATOR,
                                             PUBLIC,
                                             FILEPRIVATE,
                                             PRIVATE,
                                             INTERNAL,
                                             TRUE,
                                             FALSE,
                                             NIL,
                                             REPEAT,
                                             GUARD,
                                             THROWS,
                                             RETHROWS,
                                             CATCH,
                                             TRY,
                                             DEFER,
                                             THROW,
                                             IDENTIFIER,
                                             ANY,
                                             PRECEDENCEGROUP,
                                             COLUMN,
                                             FILE,
                                             FUNCTION,
                                             LINE);
  /**
   * Adds back LET, VAR and INOUT through PARAMETER_MODIFIERS.
   */
  TokenSet PARAMETER_NAMES_WITH_INOUT = TokenSet.orSet(PARAMETER_NAMES, PARAMETER_MODIFIERS);
  /**
   * An orSet over one set, so it has exactly the members of PARAMETER_NAMES_WITH_INOUT. A change
   * to PARAMETER_NAMES or PARAMETER_MODIFIERS alters both.
   */
  TokenSet TRAILING_CLOSURE_ARGUMENT_NAMES = TokenSet.orSet(PARAMETER_NAMES_WITH_INOUT);

  /**
   * Holds every token in KEYWORDS except INIT, DEINIT and the MAGIC_LITERALS.
   * Unlike PARAMETER_NAMES, it keeps LET, VAR and INOUT. Both reference-name sets below are built
   * from it, so a change here widens or narrows both.
   */
  TokenSet KEYWORDS_ALLOWED_AS_MEMBER_NAMES = TokenSet.create(SwiftParserTypes.CLASS,
                                                              SwiftParserTypes.ENUM,
                                                              SwiftParserTypes.EXTENSION,
                                                              SwiftParserTypes.FUNC,
                                                              SwiftParserTypes.IMPORT,
                                                              SwiftParserTypes.PROTOCOL,
                                                              SwiftParserTypes.STATIC,
                                                              SwiftParserTypes.STRUCT,
                                                              SwiftParserTypes.SUBSCRIPT,
                                                              SwiftParserTypes.TYPEALIAS,
                                                              SwiftParserTypes.ASSOCIATEDTYPE,
                                                              SwiftParserTypes.BREAK,
                                                              SwiftParserTypes.CASE,
                                                              SwiftParserTypes.CONTINUE,
                                                              SwiftParserTypes.DEFAULT,
                                                              SwiftParserTypes.DO,
                                                              SwiftParserTypes.ELSE,
                                                              SwiftParserTypes.FALLTHROUGH,
                                                              SwiftParserTypes.IF,
                                                              SwiftParserTypes.IN,
                                                              SwiftParserTypes.FOR,
                                                              SwiftParserTypes.RETURN,
                                                              SwiftParserTypes.SWITCH,
                                                              SwiftParserTypes.WHERE,
                                                              SwiftParserTypes.WHILE,
                                                              SwiftParserTypes.AS,
                                                              SwiftParserTypes.IS,
                                                              SwiftParserTypes.SUPER,
                                                              SwiftParserTypes.LET,
                                                              SwiftParserTypes.VAR,
                                                              SwiftParserTypes.INOUT,
                                                              SwiftParserTypes.CLASS_SELF,
                                                              SwiftParserTypes.OPERATOR,
                                                              SwiftParserTypes.PUBLIC,
                                                              SwiftParserTypes.FILEPRIVATE,
                                                              SwiftParserTypes.PRIVATE,
                                                              SwiftParserTypes.INTERNAL,
                                                              SwiftParserTypes.TRUE,
                                                              SwiftParserTypes.FALSE,
                                                              SwiftParserTypes.NIL,
                                                              SwiftParserTypes.REPEAT,
                                                              SwiftParserTypes.GUARD,
                                                              SwiftParserTypes.THROWS,
                                                              SwiftParserTypes.RETHROWS,
                                                              SwiftParserTypes.CATCH,
                                                              SwiftParserTypes.TRY,
                                                              SwiftParserTypes.DEFER,
                                                              SwiftParserTypes.THROW,
                                                              SwiftParserTypes.ANY,
                                                              SwiftParserTypes.PRECEDENCEGROUP,
                                                              SwiftParserTypes.INSTANCE_SELF
  );

  /**
   * Adds INIT, IDENTIFIER, COMMENT_IDENTIFIER and DECIMAL_LITERAL to the member-name keywords, so a name
   * written as digits, as in a Swift tuple access t.0, is in this set. INSTANCE_SELF and
   * CLASS_SELF are already in the base set, so repeating them does not change the union.
   */
  TokenSet REFERENCE_NAMES = TokenSet.orSet(
    KEYWORDS_ALLOWED_AS_MEMBER_NAMES,
    TokenSet.create(
      SwiftParserTypes.DECIMAL_LITERAL,
      SwiftParserTypes.INIT,
      SwiftParserTypes.INSTANCE_SELF,
      SwiftParserTypes.COMMENT_IDENTIFIER,
      SwiftParserTypes.IDENTIFIER,
      SwiftParserTypes.CLASS_SELF)
  );

  /**
   * Narrower than REFERENCE_NAMES: only INIT and IDENTIFIER are added, so COMMENT_IDENTIFIER and
   * DECIMAL_LITERAL are not members.
   */
  TokenSet IMPLICIT_REFERENCE_NAMES = TokenSet.orSet(
    KEYWORDS_ALLOWED_AS_MEMBER_NAMES,
    TokenSet.create(
      SwiftParserTypes.INIT,
      SwiftParserTypes.IDENTIFIER)
  );
  /**
   * Names that can start an unqualified reference. Each is also in REFERENCE_NAMES and
   * IMPLICIT_REFERENCE_NAMES.
   */
  TokenSet NON_QUALIFIED_REFERENCE_NAMES = TokenSet.create(IDENTIFIER, INSTANCE_SELF, CLASS_SELF, SUPER, ANY, INIT);
  /**
   * Only IDENTIFIER counts as a member declaration name, so keyword tokens are not members.
   */
  TokenSet MEMBER_DECLARATION_NAMES = TokenSet.create(IDENTIFIER);

  /**
   * Four magic-literal keywords. FILE_ID and FILE_PATH, which LITERALS has, are not members.
   */
  TokenSet MAGIC_LITERALS = TokenSet.create(SwiftParserTypes.FILE,
                                            SwiftParserTypes.LINE,
                                            SwiftParserTypes.COLUMN,
                                            SwiftParserTypes.FUNCTION);

  /**
   * The if, else and else-if directive elements, without COND_END_IF, which DIRECTIVE_STATEMENTS
   * adds.
   */
  TokenSet DIRECTIVES = TokenSet.create(IF_DIRECTIVE, ELSE_DIRECTIVE, ELSE_IF_DIRECTIVE);

  /**
   * The four branch-marker children of a conditional directive.
   */
  TokenSet DIRECTIVE_CHILDREN = TokenSet.create(COND_IF, COND_ELSE_IF, COND_ELSE, COND_END_IF);

  /**
   * Hand-listed: the eight COMPILER_CONDITIONS kinds plus DIRECTIVE_CONDITION.
   */
  TokenSet DIRECTIVE_FLAGS = TokenSet.create(DIRECTIVE_FLAG,
                                             DIRECTIVE_CALL,
                                             DIRECTIVE_CONDITION,
                                             DIRECTIVE_CONJUNCTION,
                                             DIRECTIVE_DISJUNCTION,
                                             DIRECTIVE_NEGATION,
                                             DIRECTIVE_PARENTHESIZED_CONDITION,
                                             DIRECTIVE_BOOLEAN,
                                             DIRECTIVE_LANG_VERSION);
  /**
   * DIRECTIVE_FLAGS plus DIRECTIVE_CAN_IMPORT.
   */
  TokenSet DIRECTIVE_CONDITIONS = TokenSet.orSet(DIRECTIVE_FLAGS, TokenSet.create(DIRECTIVE_CAN_IMPORT));
  /**
   * Call-shaped directive conditions, including canImport and the language-version form.
   */
  TokenSet DIRECTIVE_CALLS = TokenSet.create(DIRECTIVE_CALL, DIRECTIVE_CAN_IMPORT, DIRECTIVE_LANG_VERSION);
  /**
   * Conditional directives plus the end marker, line control and diagnostic statements.
   */
  TokenSet DIRECTIVE_STATEMENTS = TokenSet.create(IF_DIRECTIVE, ELSE_DIRECTIVE, ELSE_IF_DIRECTIVE, COND_END_IF,
                                                  LINE_CONTROL_STATEMENT, DIAGNOSTIC_DIRECTIVE_STATEMENT);

  /**
   * Function, initializer and deinitializer declarations, shared by CLASS_CHILDREN and
   * TYPE_DECLARATIONS_AND_FUNCTIONS.
   */
  TokenSet CLASS_CHILDREN_METHOD_LIKE = TokenSet.create(FUNCTION_DECLARATION,
                                                        INITIALIZER_DECLARATION,
                                                        DEINITIALIZER_DECLARATION);

  /**
   * Members a type body can hold: method-like declarations, nested CLASSES kinds, variables,
   * subscripts, type aliases, associated types and enum case clauses.
   */
  TokenSet CLASS_CHILDREN = TokenSet.orSet(CLASS_CHILDREN_METHOD_LIKE, CLASSES, TokenSet.create(VARIABLE_DECLARATION,
                                                                                       SUBSCRIPT_DECLARATION,
                                                                                       TYPE_ALIAS_DECLARATION,
                                                                                       ASSOCIATED_TYPE_DECLARATION,
                                                                                       ENUM_CASE_CLAUSE));
  /**
   * Like CLASS_CHILDREN but without variables, associated types and enum case clauses.
   */
  TokenSet TYPE_DECLARATIONS_AND_FUNCTIONS = TokenSet.orSet(CLASSES, CLASS_CHILDREN_METHOD_LIKE,
                                                            TokenSet.create(TYPE_ALIAS_DECLARATION, SUBSCRIPT_DECLARATION));

  /**
   * Bodies a member can have. IMPLICIT_GETTER_CLAUSE is here but not in BLOCKS.
   */
  TokenSet MEMBER_BODY = TokenSet.create(CODE_BLOCK, MODIFIER_BLOCK, IMPLICIT_GETTER_CLAUSE);

  /**
   * CODE_BLOCKS plus closures and modifier blocks.
   */
  TokenSet BLOCKS = TokenSet.create(CODE_BLOCK, LAZY_CODE_BLOCK, CLOSURE_EXPRESSION, MODIFIER_BLOCK);
  TokenSet CODE_BLOCKS = TokenSet.create(CODE_BLOCK, LAZY_CODE_BLOCK);
  /**
   * Case, default and generic switch label elements.
   */
  TokenSet SWITCH_LABELS = TokenSet.create(CASE_LABEL, DEFAULT_LABEL, SWITCH_LABEL);

  /**
   * Associativity, precedence and assignment clauses.
   */
  TokenSet OPERATOR_CHILDREN = TokenSet.create(ASSOCIATIVITY_CLAUSE, PRECEDENCE_CLAUSE, ASSIGNMENT_CLAUSE);

  /**
   * The four condition kinds of if, guard and while clauses.
   */
  TokenSet CONDITION_CLAUSES = TokenSet.create(AVAILABILITY_CONDITION,
                                               OPTIONAL_BINDING_VARIABLE,
                                               CASE_CONDITION,
                                               EXPRESSION_CONDITION);

  /**
   * Holds the single TYPE_ANNOTATION element.
   */
  TokenSet TYPE_ANNOTATIONS = TokenSet.create(TYPE_ANNOTATION);

  TokenSet TERNARY_OPERATOR_PARTS = TokenSet.create(QUESTION_OPERATOR, COLON_OPERATOR);

  /**
   * The three attributes a precedence group body can hold.
   */
  TokenSet PRECEDENVE_GROUP_ATTRIBUTES = TokenSet.create(PRECEDENCE_GROUP_ASSIGNMENT, PRECEDENCE_GROUP_ASSOCIATIVITY, PRECEDENCE_GROUP_RELATION);
  /**
   * Refers to the same TokenSet instance as PRECEDENVE_GROUP_ATTRIBUTES, so the two names can
   * never differ in membership.
   */
  TokenSet PRECEDENCE_GROUP_ATTRIBUTES = PRECEDENVE_GROUP_ATTRIBUTES;

  /**
   * IDENTIFIER plus CLASS, STATIC and the four access-level keywords.
   */
  TokenSet DECLARATION_SPECIFIER_TOKENS = TokenSet.create(IDENTIFIER,
                                                          SwiftParserTypes.CLASS,
                                                          SwiftParserTypes.PRIVATE,
                                                          SwiftParserTypes.PUBLIC,
                                                          SwiftParserTypes.STATIC,
                                                          SwiftParserTypes.INTERNAL,
                                                          SwiftParserTypes.FILEPRIVATE);
}
