// Stand-in for the IDE platform: the General page of the color settings, with the general keys the stand-in declares.
package com.intellij.openapi.options.colors.pages;

import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeneralColorsPage implements ColorSettingsPage {
  @Override
  public AttributesDescriptor[] getAttributeDescriptors() {
    // Only these nine keys are listed, while the platform's General page lists more, such as
    // search results and folded text.
    return new AttributesDescriptor[]{
      new AttributesDescriptor("Text//Default text", HighlighterColors.TEXT),
      new AttributesDescriptor("Errors and Warnings//Error", CodeInsightColors.ERRORS_ATTRIBUTES),
      new AttributesDescriptor("Errors and Warnings//Warning", CodeInsightColors.WARNINGS_ATTRIBUTES),
      new AttributesDescriptor("Errors and Warnings//Weak warning", CodeInsightColors.WEAK_WARNING_ATTRIBUTES),
      new AttributesDescriptor("Errors and Warnings//Unused code", CodeInsightColors.NOT_USED_ELEMENT_ATTRIBUTES),
      new AttributesDescriptor("Errors and Warnings//Deprecated symbol", CodeInsightColors.DEPRECATED_ATTRIBUTES),
      new AttributesDescriptor("Errors and Warnings//Unknown symbol", CodeInsightColors.WRONG_REFERENCES_ATTRIBUTES),
      new AttributesDescriptor("Hyperlinks//Normal", CodeInsightColors.HYPERLINK_ATTRIBUTES),
      new AttributesDescriptor("Hyperlinks//Followed", CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES),
    };
  }

  @Override
  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // The platform's page maps more demo-text tags than these six.
    Map<String, TextAttributesKey> result = new LinkedHashMap<>();
    result.put("error", CodeInsightColors.ERRORS_ATTRIBUTES);
    result.put("warning", CodeInsightColors.WARNINGS_ATTRIBUTES);
    result.put("weak_warning", CodeInsightColors.WEAK_WARNING_ATTRIBUTES);
    result.put("unused", CodeInsightColors.NOT_USED_ELEMENT_ATTRIBUTES);
    result.put("deprecated", CodeInsightColors.DEPRECATED_ATTRIBUTES);
    result.put("wrong_ref", CodeInsightColors.WRONG_REFERENCES_ATTRIBUTES);
    return result;
  }
}
