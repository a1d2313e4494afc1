// Stand-in for the IDE platform: a piece of HTML built from escaped text and elements.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;

public abstract class HtmlChunk {
  public static HtmlChunk text(String text) {
    return new Text(text);
  }

  public static HtmlChunk raw(String html) {
    return new Raw(html);
  }

  public static Element tag(String name) {
    return new Element(name, List.of());
  }

  public static Element html() {
    return tag("html");
  }

  public static Element body() {
    return tag("body");
  }

  public static Element br() {
    return tag("br");
  }

  public static Element div() {
    return tag("div");
  }

  public static Element span() {
    return tag("span");
  }

  public static Element span(String style) {
    return span().attr("style", style);
  }

  /** A link: an "a" element with the href and the text. */
  public static Element link(String target, String text) {
    return tag("a").attr("href", target).addText(text);
  }

  public static Element link(String target, HtmlChunk text) {
    return tag("a").attr("href", target).child(text);
  }

  /** Chunks one after the other, without a wrapping element. */
  public static HtmlChunk fragment(HtmlChunk... chunks) {
    List<HtmlChunk> list = List.of(chunks);
    return new HtmlChunk() {
      @Override
      public void appendTo(StringBuilder sb) {
        for (HtmlChunk chunk : list) chunk.appendTo(sb);
      }
    };
  }

  public Element wrapWith(String tagName) {
    return tag(tagName).child(this);
  }

  public Element wrapWith(Element element) {
    return element.child(this);
  }

  public Element bold() {
    return wrapWith("b");
  }

  public Element italic() {
    return wrapWith("i");
  }

  public Element code() {
    return wrapWith("code");
  }

  public abstract void appendTo(StringBuilder sb);

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb);
    return sb.toString();
  }

  private static final class Text extends HtmlChunk {
    private final String myText;

    Text(String text) {
      myText = text;
    }

    @Override
    public void appendTo(StringBuilder sb) {
      for (char c : myText.toCharArray()) {
        switch (c) {
          case '<' -> sb.append("&lt;");
          case '>' -> sb.append("&gt;");
          case '&' -> sb.append("&amp;");
          case '"' -> sb.append("&quot;");
          case '\n' -> sb.append("<br/>");
          default -> sb.append(c);
        }
      }
    }
  }

  private static final class Raw extends HtmlChunk {
    private final String myHtml;

    Raw(String html) {
      myHtml = html;
    }

    @Override
    public void appendTo(StringBuilder sb) {
      sb.append(myHtml);
    }
  }

  public static final class Element extends HtmlChunk {
    private final String myTag;
    private final List<HtmlChunk> myChildren;
    private final String myAttributes;

    Element(String tag, List<HtmlChunk> children) {
      this(tag, children, "");
    }

    private Element(String tag, List<HtmlChunk> children, String attributes) {
      myTag = tag;
      myChildren = children;
      myAttributes = attributes;
    }

    public Element child(HtmlChunk chunk) {
      List<HtmlChunk> children = new ArrayList<>(myChildren);
      children.add(chunk);
      return new Element(myTag, children, myAttributes);
    }

    /** A copy with the attribute added (value escaped for a double-quoted attribute). */
    public Element children(HtmlChunk... chunks) {
      List<HtmlChunk> children = new ArrayList<>(myChildren);
      children.addAll(List.of(chunks));
      return new Element(myTag, children, myAttributes);
    }

    public Element attr(String name, String value) {
      return new Element(myTag, myChildren, myAttributes + " " + name + "=\"" + value.replace("&", "&amp;").replace("\"", "&quot;") + "\"");
    }

    public Element addText(String text) {
      return child(text(text));
    }

    @Override
    public void appendTo(StringBuilder sb) {
      sb.append('<').append(myTag).append(myAttributes).append('>');
      for (HtmlChunk child : myChildren) child.appendTo(sb);
      sb.append("</").append(myTag).append('>');
    }
  }
}
