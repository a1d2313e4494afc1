/*
 * Defines the editor color keys for Swift highlighting. Each key has a stable external name and a
 * fallback key whose attributes it uses until a color scheme sets its own. Most fallbacks point at
 * Objective-C keys, so Swift text looks like Objective-C text by default. A few point at platform
 * defaults, and some point at other keys here, forming chains. The highlighter factory and the
 * rainbow visitor use these keys when coloring tokens and names.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.jetbrains.cidr.lang.editor.colors.OCHighlightingKeys;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public class SwiftHighlighterColors {
    public static final TextAttributesKey SWIFT_KEYWORD = createTextAttributesKey(
            "SWIFT_KEYWORD", OCHighlightingKeys.OC_KEYWORD);
    public static final TextAttributesKey SWIFT_STRING = createTextAttributesKey(
            "SWIFT_STRING", OCHighlightingKeys.OC_STRING
    );
    public static final TextAttributesKey SWIFT_NUMBER = createTextAttributesKey(
            "SWIFT_NUMBER", OCHighlightingKeys.OC_NUMBER
    );
    public static final TextAttributesKey SWIFT_OPERATION_SIGN = createTextAttributesKey(
            "SWIFT_OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN
    );
    public static final TextAttributesKey SWIFT_BRACES = createTextAttributesKey(
            "SWIFT_BRACES", OCHighlightingKeys.OC_BRACES
    );
    public static final TextAttributesKey SWIFT_BRACKETS = createTextAttributesKey(
            "SWIFT_BRACKETS", OCHighlightingKeys.OC_BRACKETS
    );
    public static final TextAttributesKey SWIFT_PARENTHESES = createTextAttributesKey(
            "SWIFT_PARENTHESES", OCHighlightingKeys.OC_PARENTHS
    );
    public static final TextAttributesKey SWIFT_COMMA = createTextAttributesKey(
            "SWIFT_COMMA", OCHighlightingKeys.OC_COMMA
    );
    /**
     * The colon falls back to the semicolon key, so colons and semicolons look alike until a
     * scheme gives this key its own attributes.
     */
    public static final TextAttributesKey SWIFT_COLON = createTextAttributesKey(
            "SWIFT_COLON", OCHighlightingKeys.OC_SEMICOLON
    );
    public static final TextAttributesKey SWIFT_SEMICOLON = createTextAttributesKey(
            "SWIFT_SEMICOLON", OCHighlightingKeys.OC_SEMICOLON
    );
    public static final TextAttributesKey SWIFT_DOT = createTextAttributesKey(
            "SWIFT_DOT", OCHighlightingKeys.OC_DOT
    );
    public static final TextAttributesKey SWIFT_LINE_COMMENT = createTextAttributesKey(
            "SWIFT_LINE_COMMENT", OCHighlightingKeys.OC_LINE_COMMENT
    );
    /**
     * Shebang lines share the line comment fallback, so a #! line is colored as an ordinary line
     * comment by default.
     */
    public static final TextAttributesKey SWIFT_SHEBANG_COMMENT = createTextAttributesKey(
            "SWIFT_SHEBANG_COMMENT", OCHighlightingKeys.OC_LINE_COMMENT
    );
    public static final TextAttributesKey SWIFT_BLOCK_COMMENT = createTextAttributesKey(
            "SWIFT_BLOCK_COMMENT", OCHighlightingKeys.OC_BLOCK_COMMENT
    );
    public static final TextAttributesKey SWIFT_MODULE_NAME = createTextAttributesKey(
            "SWIFT_MODULE_NAME", DefaultLanguageHighlighterColors.IDENTIFIER
    );
    public static final TextAttributesKey SWIFT_STRUCT_REFERENCE = createTextAttributesKey(
            "SWIFT_STRUCT_REFERENCE", OCHighlightingKeys.STRUCT_LIKE
    );
    public static final TextAttributesKey SWIFT_CLASS_REFERENCE = createTextAttributesKey(
            "SWIFT_CLASS_REFERENCE", OCHighlightingKeys.CLASS_REFERENCE
    );
    public static final TextAttributesKey SWIFT_PROTOCOL_REFERENCE = createTextAttributesKey(
            "SWIFT_PROTOCOL_REFERENCE", OCHighlightingKeys.PROTOCOL_REFERENCE
    );
    public static final TextAttributesKey SWIFT_GLOBAL_VARIABLE = createTextAttributesKey(
            "SWIFT_GLOBAL_VARIABLE", OCHighlightingKeys.GLOBAL_VARIABLE
    );
    public static final TextAttributesKey SWIFT_LOCAL_VARIABLE = createTextAttributesKey(
            "SWIFT_LOCAL_VARIABLE", OCHighlightingKeys.LOCAL_VARIABLE
    );
    public static final TextAttributesKey SWIFT_ENUM_VALUE = createTextAttributesKey(
            "SWIFT_ENUM_VALUE", OCHighlightingKeys.ENUM_CONST
    );
    public static final TextAttributesKey SWIFT_SELF_SUPER_KEYWORD = createTextAttributesKey(
            "SWIFT_SELF_SUPER_KEYWORD", OCHighlightingKeys.SELFSUPERTHIS
    );
    public static final TextAttributesKey SWIFT_PROPERTY = createTextAttributesKey(
            "SWIFT_PROPERTY", OCHighlightingKeys.PROPERTY
    );
    /**
     * Functions and external parameters both fall back to the message argument key, so by default
     * a function name and its argument labels look the same.
     */
    public static final TextAttributesKey SWIFT_FUNCTION = createTextAttributesKey(
            "SWIFT_FUNCTION", OCHighlightingKeys.MESSAGE_ARGUMENT
    );
    /**
     * Chained to SWIFT_FUNCTION instead of an Objective-C key, so changing the function color also
     * changes nested functions unless they are set apart. This field must stay below
     * SWIFT_FUNCTION, since Java rejects a forward reference in a static initializer.
     */
    public static final TextAttributesKey SWIFT_NESTED_FUNCTION = createTextAttributesKey(
            "SWIFT_NESTED_FUNCTION", SWIFT_FUNCTION
    );
    public static final TextAttributesKey SWIFT_PARAMETER = createTextAttributesKey(
            "SWIFT_PARAMETER", OCHighlightingKeys.PARAMETER
    );
    public static final TextAttributesKey SWIFT_EXTERNAL_PARAMETER = createTextAttributesKey(
            "SWIFT_EXTERNAL_PARAMETER", OCHighlightingKeys.MESSAGE_ARGUMENT
    );
    /**
     * Resolves through SWIFT_CLASS_REFERENCE to the Objective-C class reference key, so generic
     * type parameters look like class names by default.
     */
    public static final TextAttributesKey SWIFT_TYPE_PARAMETER = createTextAttributesKey(
            "SWIFT_TYPE_PARAMETER", SWIFT_CLASS_REFERENCE
    );
    public static final TextAttributesKey SWIFT_ATTRIBUTE_NAME = createTextAttributesKey(
            "SWIFT_ATTRIBUTE_NAME", SWIFT_KEYWORD
    );
    /**
     * Two-step chain: attribute arguments inherit from attribute names, which inherit from the
     * keyword key, so by default an attribute and its arguments look like keywords.
     */
    public static final TextAttributesKey SWIFT_ATTRIBUTE_ARGUMENT = createTextAttributesKey(
            "SWIFT_ATTRIBUTE_ARGUMENT", SWIFT_ATTRIBUTE_NAME
    );
    public static final TextAttributesKey SWIFT_DIRECTIVE = createTextAttributesKey(
            "SWIFT_DIRECTIVE", OCHighlightingKeys.OC_DIRECTIVE
    );
    /**
     * The external name differs from the field name, and the external name is what color schemes
     * store, so renaming it would drop colors users have already set for this key.
     */
    public static final TextAttributesKey SWIFT_CONDITIONALLY_NOT_COMPILED = createTextAttributesKey(
            "SWIFT_COND_UNCOMPILED", OCHighlightingKeys.CONDITIONALLY_NOT_COMPILED
    );
    /**
     * Falls back to the platform's inline parameter hint style, so type hints match other inline
     * hints.
     */
    public static final TextAttributesKey SWIFT_TYPE_HINT = createTextAttributesKey(
            "SWIFT_TYPE_HINT", DefaultLanguageHighlighterColors.INLINE_PARAMETER_HINT
    );
}
