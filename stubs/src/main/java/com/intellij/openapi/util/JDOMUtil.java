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
