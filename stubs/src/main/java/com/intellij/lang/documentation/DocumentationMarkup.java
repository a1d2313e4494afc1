// Stand-in for the IDE platform: the HTML pieces of quick documentation.
package com.intellij.lang.documentation;

public final class DocumentationMarkup {
  private DocumentationMarkup() {
  }

  public static final String DEFINITION_START = "<div class='definition'><pre>";
  public static final String DEFINITION_END = "</pre></div>";
  public static final String CONTENT_START = "<div class='content'>";
  public static final String CONTENT_END = "</div>";
  public static final String SECTIONS_START = "<table class='sections'>";
  public static final String SECTIONS_END = "</table>";
  public static final String SECTION_HEADER_START = "<tr><td valign='top' class='section'><p>";
  public static final String SECTION_SEPARATOR = "</td><td valign='top'>";
  public static final String SECTION_START = "<td valign='top'>";
  public static final String SECTION_END = "</td>";
  public static final String GRAYED_START = "<span class='grayed'>";
  public static final String GRAYED_END = "</span>";
  public static final com.intellij.openapi.util.text.HtmlChunk.Element DEFINITION_ELEMENT = com.intellij.openapi.util.text.HtmlChunk.div().attr("class", "definition");
  public static final com.intellij.openapi.util.text.HtmlChunk.Element CONTENT_ELEMENT = com.intellij.openapi.util.text.HtmlChunk.div().attr("class", "content");
  public static final com.intellij.openapi.util.text.HtmlChunk.Element SECTIONS_TABLE = com.intellij.openapi.util.text.HtmlChunk.tag("table").attr("class", "sections");
}
