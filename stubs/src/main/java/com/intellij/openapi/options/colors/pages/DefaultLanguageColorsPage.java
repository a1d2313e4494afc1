// Stand-in for the IDE platform: the Language Defaults page of the color settings, with the default language keys.
package com.intellij.openapi.options.colors.pages;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

public class DefaultLanguageColorsPage implements ColorSettingsPage {
  @Override
  public AttributesDescriptor[] getAttributeDescriptors() {
    // The stub lists only these ten keys, while the platform's Language Defaults page lists many
    // more, such as braces, parentheses and other identifier kinds.
    return new AttributesDescriptor[]{
      new AttributesDescriptor("Identifiers//Default", DefaultLanguageHighlighterColors.IDENTIFIER),
      new AttributesDescriptor("Number", DefaultLanguageHighlighterColors.NUMBER),
      new AttributesDescriptor("Keyword", DefaultLanguageHighlighterColors.KEYWORD),
      new AttributesDescriptor("String//String text", DefaultLanguageHighlighterColors.STRING),
      new AttributesDescriptor("Comments//Block comment", DefaultLanguageHighlighterColors.BLOCK_COMMENT),
      new AttributesDescriptor("Comments//Line comment", DefaultLanguageHighlighterColors.LINE_COMMENT),
      new AttributesDescriptor("Comments//Doc Comment//Text", DefaultLanguageHighlighterColors.DOC_COMMENT),
      new AttributesDescriptor("Comments//Doc Comment//Tag", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG),
      new AttributesDescriptor("Comments//Doc Comment//Tag value", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE),
      new AttributesDescriptor("Operation sign", DefaultLanguageHighlighterColors.OPERATION_SIGN),
    };
  }
}
