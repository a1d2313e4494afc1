// Stand-in for the C-family engine: the text attribute keys of its highlighting, each falling back to the platform's default key.
package com.jetbrains.cidr.lang.editor.colors;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Creates each key once, when the class loads, under an external name that starts with "OC.". Most
 * keys fall back to a platform default: KEYWORD, STRING, NUMBER, a comment key or IDENTIFIER. The
 * escape and format-token keys reuse STRING, and the directive and self/super/this keys reuse
 * KEYWORD. The six punctuation keys, from braces through dot, and CONDITIONALLY_NOT_COMPILED have
 * no fallback, so they get attributes only where the color scheme sets them.
 */
public final class OCHighlightingKeys {
  public static final TextAttributesKey OC_KEYWORD = createTextAttributesKey("OC.KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey OC_STRING = createTextAttributesKey("OC.STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey OC_VALID_STRING_ESCAPE = createTextAttributesKey("OC.VALID_STRING_ESCAPE", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey OC_INVALID_STRING_ESCAPE = createTextAttributesKey("OC.INVALID_STRING_ESCAPE", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey OC_FORMAT_STRING_TOKEN = createTextAttributesKey("OC.FORMAT_TOKEN", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey OC_NUMBER = createTextAttributesKey("OC.NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey OC_LINE_COMMENT = createTextAttributesKey("OC.LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey OC_BLOCK_COMMENT = createTextAttributesKey("OC.BLOCK_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  public static final TextAttributesKey OC_DIRECTIVE = createTextAttributesKey("OC.DIRECTIVE", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey OC_BRACES = createTextAttributesKey("OC.BRACES");
  public static final TextAttributesKey OC_BRACKETS = createTextAttributesKey("OC.BRACKETS");
  public static final TextAttributesKey OC_PARENTHS = createTextAttributesKey("OC.PARENTHS");
  public static final TextAttributesKey OC_COMMA = createTextAttributesKey("OC.COMMA");
  public static final TextAttributesKey OC_SEMICOLON = createTextAttributesKey("OC.SEMICOLON");
  public static final TextAttributesKey OC_DOT = createTextAttributesKey("OC.DOT");
  public static final TextAttributesKey CONDITIONALLY_NOT_COMPILED = createTextAttributesKey("OC.CONDITIONALLY_NOT_COMPILED");
  public static final TextAttributesKey CLASS_REFERENCE = createTextAttributesKey("OC.CLASS_REFERENCE", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey PROTOCOL_REFERENCE = createTextAttributesKey("OC.PROTOCOL_REFERENCE", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey STRUCT_LIKE = createTextAttributesKey("OC.STRUCT_LIKE", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey NAMESPACE_LIKE = createTextAttributesKey("OC.NAMESPACE_LIKE", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey TYPEDEF = createTextAttributesKey("OC.TYPEDEF", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey ENUM_CONST = createTextAttributesKey("OC.ENUM_CONST", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey STRUCT_FIELD = createTextAttributesKey("OC.STRUCT_FIELD", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey GLOBAL_VARIABLE = createTextAttributesKey("OC.GLOBAL_VARIABLE", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey LOCAL_VARIABLE = createTextAttributesKey("OC.LOCAL_VARIABLE", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey INSTANCE_VARIABLE = createTextAttributesKey("OC.INSTANCE_VARIABLE", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey PROPERTY = createTextAttributesKey("OC.PROPERTY", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey PARAMETER = createTextAttributesKey("OC.PARAMETER", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey LABEL = createTextAttributesKey("OC.LABEL", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey FUNCTION = createTextAttributesKey("OC.FUNCTION", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey METHOD_CALL = createTextAttributesKey("OC.METHOD_CALL", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey METHOD_DECLARATION = createTextAttributesKey("OC.METHOD_DECLARATION", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey MESSAGE_ARGUMENT = createTextAttributesKey("OC.MESSAGE_ARGUMENT", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey MACRONAME = createTextAttributesKey("OC.MACRONAME", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey MACRO_PARAMETER = createTextAttributesKey("OC.MACRO_PARAMETER", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey SELFSUPERTHIS = createTextAttributesKey("OC.SELFSUPERTHIS", DefaultLanguageHighlighterColors.KEYWORD);

  private OCHighlightingKeys() {
  }
}
