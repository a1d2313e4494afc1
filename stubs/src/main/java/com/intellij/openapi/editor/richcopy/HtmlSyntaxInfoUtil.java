// Stand-in for the IDE platform: code written as HTML with its colors. The host has no color scheme to paint with, so the
// code is written as escaped text in a plain span.
package com.intellij.openapi.editor.richcopy;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

public final class HtmlSyntaxInfoUtil {
  private HtmlSyntaxInfoUtil() {
  }

  public static StringBuilder appendHighlightedByLexerAndEncodedAsHtmlCodeSnippet(StringBuilder buffer, Project project, Language language,
                                                                               String codeSnippet, boolean doTrimIndent, float saturationFactor) {
    return buffer.append(StringUtil.escapeXmlEntities(codeSnippet));
  }

  public static StringBuilder appendStyledSpan(StringBuilder buffer, TextAttributes attributes, String value, float saturationFactor) {
    return buffer.append("<span>").append(value).append("</span>");
  }
}
