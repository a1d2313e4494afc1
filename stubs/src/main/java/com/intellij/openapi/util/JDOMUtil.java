// Stand-in for the IDE platform: XML reading and writing through JDOM (the served jdom2 library).
package com.intellij.openapi.util;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

public final class JDOMUtil {
  private JDOMUtil() {
  }

  private static SAXBuilder builder() {
    SAXBuilder builder = new SAXBuilder();
    builder.setExpandEntities(false);
    builder.setEntityResolver((publicId, systemId) -> new org.xml.sax.InputSource(new StringReader("")));
    return builder;
  }

  public static Document loadDocument(CharSequence text) throws JDOMException, IOException {
    return builder().build(new StringReader(text.toString()));
  }

  public static Element load(CharSequence text) throws JDOMException, IOException {
    return loadDocument(text).getRootElement();
  }

  /** A file's document in the JDOM 1 model (the older code's). */
  public static org.jdom.Document loadDocument(File file) throws org.jdom.JDOMException, IOException {
    return new org.jdom.input.SAXBuilder().build(file);
  }

  /** The children of that name (none for a null element), in the JDOM 1 model. */
  public static java.util.List<org.jdom.Element> getChildren(org.jdom.Element parent, String name) {
    java.util.List<org.jdom.Element> result = new java.util.ArrayList<>();
    if (parent != null) for (Object each : parent.getChildren(name)) result.add((org.jdom.Element)each);
    return result;
  }

  public static String escapeText(String text) {
    return escapeText(text, false, false, false);
  }

  /** The text escaped for XML: &amp; &lt; &gt; always, quotes and whitespace controls when asked. */
  public static String escapeText(String text, boolean escapeApostrophes, boolean escapeSpaces, boolean escapeLineEnds) {
    StringBuilder sb = new StringBuilder();
    for (char c : text.toCharArray()) {
      switch (c) {
        case '&' -> sb.append("&amp;");
        case '<' -> sb.append("&lt;");
        case '>' -> sb.append("&gt;");
        case '"' -> sb.append("&quot;");
        case '\'' -> sb.append(escapeApostrophes ? "&apos;" : "'");
        case ' ' -> sb.append(escapeSpaces ? "&#20;" : " ");
        case '\n' -> sb.append(escapeLineEnds ? "&#10;" : "\n");
        case '\r' -> sb.append(escapeLineEnds ? "&#13;" : "\r");
        case '\t' -> sb.append(escapeLineEnds ? "&#9;" : "\t");
        default -> sb.append(c);
      }
    }
    return sb.toString();
  }

  public static Element load(File file) throws JDOMException, IOException {
    return builder().build(file).getRootElement();
  }

  public static String writeElement(Element element, String lineSeparator) {
    Format format = Format.getPrettyFormat().setLineSeparator(lineSeparator);
    return new XMLOutputter(format).outputString(element);
  }

  public static String writeElement(Element element) {
    return writeElement(element, "\n");
  }
}
