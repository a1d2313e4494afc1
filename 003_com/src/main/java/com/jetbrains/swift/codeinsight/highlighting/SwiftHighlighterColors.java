/*
 * Defines the Swift editor's text attribute keys, each created with a fallback key whose colours
 * apply when a colour scheme sets nothing for the Swift key. Fallbacks point to OCHighlightingKeys
 * entries, platform defaults or other Swift keys. The Swift-to-Swift links form chains such as
 * ASSOCIATED_TYPE to TYPE_PARAMETER to CLASS_REFERENCE to the OCHighlightingKeys class key. Static
 * fields initialize in textual order, so any key used as a fallback must be declared above its
 * users.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.jetbrains.cidr.lang.editor.colors.OCHighlightingKeys;

/**
 * Holds only static keys; the string passed to each is the key's name in colour schemes, so
 * renaming one detaches settings users already saved for it.
 */
public final class SwiftHighlighterColors {
    // keywords and literals
    public static final TextAttributesKey KEYWORD = TextAttributesKey.createTextAttributesKey("SWIFT_KEYWORD", OCHighlightingKeys.OC_KEYWORD);
    public static final TextAttributesKey STRING = TextAttributesKey.createTextAttributesKey("SWIFT_STRING", OCHighlightingKeys.OC_STRING);
    public static final TextAttributesKey VALID_STRING_ESCAPE = TextAttributesKey.createTextAttributesKey("SWIFT_VALID_STRING_ESCAPE", OCHighlightingKeys.OC_VALID_STRING_ESCAPE);
    public static final TextAttributesKey INVALID_STRING_ESCAPE = TextAttributesKey.createTextAttributesKey("SWIFT_INVALID_STRING_ESCAPE", OCHighlightingKeys.OC_INVALID_STRING_ESCAPE);
    public static final TextAttributesKey NUMBER = TextAttributesKey.createTextAttributesKey("SWIFT_NUMBER", OCHighlightingKeys.OC_NUMBER);
    /**
     * Operator signs fall back to the platform default rather than to an OCHighlightingKeys entry.
     */
    public static final TextAttributesKey OPERATION_SIGN = TextAttributesKey.createTextAttributesKey("SWIFT_OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN);

    // punctuation
    public static final TextAttributesKey BRACES = TextAttributesKey.createTextAttributesKey("SWIFT_BRACES", OCHighlightingKeys.OC_BRACES);
    public static final TextAttributesKey BRACKETS = TextAttributesKey.createTextAttributesKey("SWIFT_BRACKETS", OCHighlightingKeys.OC_BRACKETS);
    public static final TextAttributesKey PARENTHESES = TextAttributesKey.createTextAttributesKey("SWIFT_PARENTHESES", OCHighlightingKeys.OC_PARENTHS);
    public static final TextAttributesKey COMMA = TextAttributesKey.createTextAttributesKey("SWIFT_COMMA", OCHighlightingKeys.OC_COMMA);
    /**
     * COLON falls back to OC_SEMICOLON, so colons and semicolons look alike until a scheme sets
     * SWIFT_COLON.
     */
    public static final TextAttributesKey COLON = TextAttributesKey.createTextAttributesKey("SWIFT_COLON", OCHighlightingKeys.OC_SEMICOLON);
    public static final TextAttributesKey SEMICOLON = TextAttributesKey.createTextAttributesKey("SWIFT_SEMICOLON", OCHighlightingKeys.OC_SEMICOLON);
    public static final TextAttributesKey DOT = TextAttributesKey.createTextAttributesKey("SWIFT_DOT", OCHighlightingKeys.OC_DOT);

    // comments
    public static final TextAttributesKey LINE_COMMENT = TextAttributesKey.createTextAttributesKey("SWIFT_LINE_COMMENT", OCHighlightingKeys.OC_LINE_COMMENT);
    /**
     * Shebang lines reuse the line-comment fallback but keep their own key, so a scheme can colour
     * them apart.
     */
    public static final TextAttributesKey SHEBANG_COMMENT = TextAttributesKey.createTextAttributesKey("SWIFT_SHEBANG_COMMENT", OCHighlightingKeys.OC_LINE_COMMENT);
    public static final TextAttributesKey BLOCK_COMMENT = TextAttributesKey.createTextAttributesKey("SWIFT_BLOCK_COMMENT", OCHighlightingKeys.OC_BLOCK_COMMENT);
    /**
     * The three doc comment keys fall back to platform defaults, not OCHighlightingKeys.
     */
    public static final TextAttributesKey DOC_COMMENT = TextAttributesKey.createTextAttributesKey("SWIFT_DOC_COMMENT", DefaultLanguageHighlighterColors.DOC_COMMENT);
    public static final TextAttributesKey DOC_COMMENT_TAG = TextAttributesKey.createTextAttributesKey("SWIFT_DOC_COMMENT_TAG", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG);
    public static final TextAttributesKey DOC_COMMENT_TAG_VALUE = TextAttributesKey.createTextAttributesKey("SWIFT_DOC_COMMENT_TAG_VALUE", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE);

    // common declarations
    public static final TextAttributesKey MODULE_NAME = TextAttributesKey.createTextAttributesKey("SWIFT_MODULE_NAME", DefaultLanguageHighlighterColors.IDENTIFIER);
    /**
     * Struct references fall back to STRUCT_LIKE; class and protocol references below use the
     * matching OCHighlightingKeys reference keys.
     */
    public static final TextAttributesKey STRUCT_REFERENCE = TextAttributesKey.createTextAttributesKey("SWIFT_STRUCT_REFERENCE", OCHighlightingKeys.STRUCT_LIKE);
    public static final TextAttributesKey CLASS_REFERENCE = TextAttributesKey.createTextAttributesKey("SWIFT_CLASS_REFERENCE", OCHighlightingKeys.CLASS_REFERENCE);
    /**
     * Actors resolve through CLASS_REFERENCE and then OCHighlightingKeys.CLASS_REFERENCE, so they
     * match classes unless SWIFT_ACTOR_REFERENCE is set.
     */
    public static final TextAttributesKey ACTOR_REFERENCE = TextAttributesKey.createTextAttributesKey("SWIFT_ACTOR_REFERENCE", CLASS_REFERENCE);
    public static final TextAttributesKey PROTOCOL_REFERENCE = TextAttributesKey.createTextAttributesKey("SWIFT_PROTOCOL_REFERENCE", OCHighlightingKeys.PROTOCOL_REFERENCE);
    public static final TextAttributesKey TYPEALIAS_REFERENCE = TextAttributesKey.createTextAttributesKey("SWIFT_TYPEALIAS_REFERENCE", OCHighlightingKeys.TYPEDEF);
    public static final TextAttributesKey GLOBAL_VARIABLE = TextAttributesKey.createTextAttributesKey("SWIFT_GLOBAL_VARIABLE", OCHighlightingKeys.GLOBAL_VARIABLE);
    public static final TextAttributesKey LOCAL_VARIABLE = TextAttributesKey.createTextAttributesKey("SWIFT_LOCAL_VARIABLE", OCHighlightingKeys.LOCAL_VARIABLE);
    /**
     * Wildcards, like module names above, fall back to the plain identifier colour.
     */
    public static final TextAttributesKey WILDCARD = TextAttributesKey.createTextAttributesKey("SWIFT_WILDCARD", DefaultLanguageHighlighterColors.IDENTIFIER);
    public static final TextAttributesKey ENUM_VALUE = TextAttributesKey.createTextAttributesKey("SWIFT_ENUM_VALUE", OCHighlightingKeys.ENUM_CONST);
    /**
     * The highlighter factory assigns this key to the self and super tokens.
     */
    public static final TextAttributesKey SELF_SUPER_KEYWORD = TextAttributesKey.createTextAttributesKey("SWIFT_SELF_SUPER_KEYWORD", OCHighlightingKeys.SELFSUPERTHIS);

    // properties, function declarations and calls
    public static final TextAttributesKey PROPERTY = TextAttributesKey.createTextAttributesKey("SWIFT_PROPERTY", OCHighlightingKeys.PROPERTY);
    /**
     * Function declarations and calls map to the OCHighlightingKeys method keys.
     */
    public static final TextAttributesKey FUNCTION_DECLARATION = TextAttributesKey.createTextAttributesKey("SWIFT_FUNCTION_DECLARATION", OCHighlightingKeys.METHOD_DECLARATION);
    public static final TextAttributesKey FUNCTION_CALL = TextAttributesKey.createTextAttributesKey("SWIFT_FUNCTION_CALL", OCHighlightingKeys.METHOD_CALL);
    /**
     * The class-qualified form compiles even before a field's declaration but would then read null
     * during class init; both targets are declared just above.
     */
    public static final TextAttributesKey NESTED_FUNCTION_DECLARATION = TextAttributesKey.createTextAttributesKey("SWIFT_NESTED_FUNCTION_DECLARATION", SwiftHighlighterColors.FUNCTION_DECLARATION);
    public static final TextAttributesKey NESTED_FUNCTION_CALL = TextAttributesKey.createTextAttributesKey("SWIFT_NESTED_FUNCTION_CALL", SwiftHighlighterColors.FUNCTION_CALL);

    // parameters
    public static final TextAttributesKey PARAMETER = TextAttributesKey.createTextAttributesKey("SWIFT_PARAMETER", OCHighlightingKeys.PARAMETER);
    /**
     * External parameter names fall back to the function declaration colour, not the parameter
     * one.
     */
    public static final TextAttributesKey EXTERNAL_PARAMETER = TextAttributesKey.createTextAttributesKey("SWIFT_EXTERNAL_PARAMETER", FUNCTION_DECLARATION);
    public static final TextAttributesKey INLINE_CLOSURE_PARAMETER = TextAttributesKey.createTextAttributesKey("SWIFT_INLINE_CLOSURE_PARAMETER", PARAMETER);
    /**
     * Chain example: ANONYMOUS_CLOSURE_PARAMETER to INLINE_CLOSURE_PARAMETER to PARAMETER to
     * OCHighlightingKeys.PARAMETER; a colour set on PARAMETER reaches all three Swift keys unless
     * one is set directly.
     */
    public static final TextAttributesKey ANONYMOUS_CLOSURE_PARAMETER = TextAttributesKey.createTextAttributesKey("SWIFT_ANONYMOUS_CLOSURE_PARAMETER", INLINE_CLOSURE_PARAMETER);
    public static final TextAttributesKey ARGUMENT_LABEL = TextAttributesKey.createTextAttributesKey("SWIFT_ARGUMENT_LABEL", FUNCTION_CALL);
    /**
     * Tuple labels go TUPLE_LABEL to ARGUMENT_LABEL to FUNCTION_CALL to
     * OCHighlightingKeys.METHOD_CALL.
     */
    public static final TextAttributesKey TUPLE_LABEL = TextAttributesKey.createTextAttributesKey("SWIFT_TUPLE_LABEL", ARGUMENT_LABEL);
    /**
     * Labels inside tuple types instead fall back to the property colour.
     */
    public static final TextAttributesKey TUPLE_TYPE_LABEL = TextAttributesKey.createTextAttributesKey("SWIFT_TUPLE_TYPE_LABEL", SwiftHighlighterColors.PROPERTY);

    // type parameters
    public static final TextAttributesKey TYPE_PARAMETER = TextAttributesKey.createTextAttributesKey("SWIFT_TYPE_PARAMETER", CLASS_REFERENCE);
    /**
     * Associated types share the type parameter colour, which itself falls back to class
     * references.
     */
    public static final TextAttributesKey ASSOCIATED_TYPE = TextAttributesKey.createTextAttributesKey("SWIFT_ASSOCIATED_TYPE", TYPE_PARAMETER);

    // attributes
    public static final TextAttributesKey ATTRIBUTE_NAME = TextAttributesKey.createTextAttributesKey("SWIFT_ATTRIBUTE_NAME", KEYWORD);
    /**
     * Attribute arguments fall back to attribute names, which fall back to KEYWORD.
     */
    public static final TextAttributesKey ATTRIBUTE_ARGUMENT = TextAttributesKey.createTextAttributesKey("SWIFT_ATTRIBUTE_ARGUMENT", ATTRIBUTE_NAME);

    // directives
    public static final TextAttributesKey DIRECTIVE = TextAttributesKey.createTextAttributesKey("SWIFT_DIRECTIVE", OCHighlightingKeys.OC_DIRECTIVE);
    /**
     * This key and DIRECTIVE_FLAG are registered without the SWIFT_ prefix the others use; scheme
     * entries must match these names exactly.
     */
    public static final TextAttributesKey DIRECTIVE_CONDITION = TextAttributesKey.createTextAttributesKey("DIRECTIVE_CONDITION", DIRECTIVE);
    public static final TextAttributesKey DIRECTIVE_FLAG = TextAttributesKey.createTextAttributesKey("DIRECTIVE_FLAG", DIRECTIVE);

    // preprocessor-disabled code (`#if false`)
    public static final TextAttributesKey CONDITIONALLY_NOT_COMPILED = TextAttributesKey.createTextAttributesKey("SWIFT_COND_UNCOMPILED", OCHighlightingKeys.CONDITIONALLY_NOT_COMPILED);

    // inlay hints
    public static final TextAttributesKey TYPE_HINT = TextAttributesKey.createTextAttributesKey("SWIFT_TYPE_HINT", DefaultLanguageHighlighterColors.INLINE_PARAMETER_HINT);
    /**
     * Error hints share the type hint fallback, so both look the same unless a scheme sets one of
     * them.
     */
    public static final TextAttributesKey ERROR_HINT = TextAttributesKey.createTextAttributesKey("SWIFT_ERROR_HINT", DefaultLanguageHighlighterColors.INLINE_PARAMETER_HINT);

    // regex literals
    public static final TextAttributesKey REGEX = TextAttributesKey.createTextAttributesKey("SWIFT_REGEX", STRING);
}
