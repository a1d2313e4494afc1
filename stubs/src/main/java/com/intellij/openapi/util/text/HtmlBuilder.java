// Stand-in for the IDE platform: builds a piece of HTML.
package com.intellij.openapi.util.text;

public class HtmlBuilder {
  private final StringBuilder myText = new StringBuilder();

  public HtmlBuilder append(String text) {
    // Escapes only &, < and >, so quotes and line breaks pass through unchanged; the IDE's
    // HtmlBuilder sends the text through HtmlChunk.text instead.
    myText.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    return this;
  }

  public HtmlBuilder appendRaw(String html) {
    myText.append(html);
    return this;
  }

  public HtmlBuilder appendLink(String target, String text) {
    myText.append("<a href=\"").append(target.replace("\"", "&quot;")).append("\">");
    append(text);
    myText.append("</a>");
    return this;
  }

  public HtmlBuilder append(HtmlChunk chunk) {
    myText.append(chunk.toString());
    return this;
  }

  public HtmlBuilder append(HtmlBuilder builder) {
    return appendRaw(builder.toString());
  }

  /** The built HTML as a chunk. */
  public HtmlChunk toFragment() {
    return HtmlChunk.raw(myText.toString());
  }

  public HtmlChunk.Element wrapWith(String tagName) {
    return toFragment().wrapWith(tagName);
  }

  public HtmlChunk.Element wrapWith(HtmlChunk.Element element) {
    return toFragment().wrapWith(element);
  }

  public HtmlBuilder br() {
    myText.append("<br/>");
    return this;
  }

  public boolean isEmpty() {
    return myText.length() == 0;
  }

  @Override
  public String toString() {
    return myText.toString();
  }

  /** Non-breaking spaces. */
  public HtmlBuilder nbsp(int count) {
    for (int i = 0; i < count; i++) appendRaw("&nbsp;");
    return this;
  }
}
