/*
 * Converts between the XML property-list format and Plist. read parses the bytes with a
 * non-validating DOM parser that never fetches the DTD. It unwraps the plist element and turns the
 * tree into maps, lists, strings, numbers, booleans, dates and byte arrays through readValue.
 * toXml walks a Plist the other way through writeValue, indenting one tab per nesting level, and
 * write stores that text as UTF-8.
 */
package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.xcode.Dictionary;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The XML property-list format (Apple's PropertyList-1.0 DTD): dict, array, string, integer, real, true, false,
 * date and data.
 */
public class XMLPlistDriver implements PlistDriver {
  /**
   * Prefixed to every document toXml produces; read does not require it.
   */
  private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                       "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" " +
                                       "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n";

  @NotNull
  @Override
  public Plist read(byte @NotNull [] content) throws IOException {
    Document document;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(false);
      factory.setNamespaceAware(false);
      // External DTD loading is off and the resolver answers every entity with empty input, so
      // parsing reads nothing beyond the given bytes.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      document = builder.parse(new ByteArrayInputStream(content));
    }
    catch (ParserConfigurationException | SAXException e) {
      // I/O errors from parse pass through unchanged; only configuration and syntax errors are
      // wrapped here.
      throw new IOException("Malformed property list: " + e.getMessage(), e);
    }
    Element root = document.getDocumentElement();
    // Accepts both a plist wrapper and a bare dict or array as the document element.
    Element top = "plist".equals(root.getTagName()) ? firstChildElement(root) : root;
    // An empty plist element reads as an empty dictionary plist.
    if (top == null) return new Plist();
    Object value = readValue(top);
    if (value instanceof List) return new Plist((List<?>)value);
    // A scalar root, such as a lone string, is rejected.
    if (!(value instanceof Dictionary)) throw new IOException("Property list root is neither a dictionary nor an array: " + top.getTagName());
    return new Plist((Dictionary)value);
  }

  @Override
  public void write(@NotNull Plist plist, @NotNull File file) throws IOException {
    File parent = file.getParentFile();
    // Missing parent directories are created first; an existing file is overwritten.
    if (parent != null) Files.createDirectories(parent.toPath());
    Files.write(file.toPath(), toXml(plist).getBytes(StandardCharsets.UTF_8));
  }

  @NotNull
  public String toXml(@NotNull Plist plist) {
    StringBuilder out = new StringBuilder(HEADER);
    out.append("<plist version=\"1.0\">\n");
    // An array plist is written from its elements; getObjects(Object.class) keeps every element
    // and hands out maps as Plist.
    writeValue(out, plist.isArray() ? plist.getObjects(Object.class) : plist, 0);
    out.append("</plist>\n");
    return out.toString();
  }

  private static Element firstChildElement(Node node) {
    // Skips text, whitespace and comment nodes between elements.
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) return (Element)child;
    }
    return null;
  }

  private static Object readValue(Element e) throws IOException {
    // Read once for the scalar cases; dict and array ignore it.
    String text = e.getTextContent();
    switch (e.getTagName()) {
      case "dict": {
        Dictionary result = new Dictionary();
        String key = null;
        // Pairs each key element with the next value element. A second key before a value replaces
        // the pending one, and a key left at the end is dropped.
        for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
          if (!(child instanceof Element)) continue;
          Element c = (Element)child;
          if ("key".equals(c.getTagName())) {
            key = c.getTextContent();
          }
          else {
            if (key == null) throw new IOException("Value without a key in <dict>: " + c.getTagName());
            result.put(key, readValue(c));
            key = null;
          }
        }
        return result;
      }
      case "array": {
        List<Object> result = new ArrayList<>();
        for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
          if (child instanceof Element) result.add(readValue((Element)child));
        }
        return result;
      }
      case "string":
        return text;
      case "integer": {
        BigInteger value = new BigInteger(text.trim());
        // Picks the narrowest type: 2147483647 has bitLength 31 and stays Integer, 2147483648 has
        // 32 and becomes Long, and 64 bits or more stay BigInteger. Bad digits raise
        // NumberFormatException, not IOException.
        return value.bitLength() < 32 ? (Object)value.intValue() : value.bitLength() < 64 ? (Object)value.longValue() : value;
      }
      case "real":
        return Double.parseDouble(text.trim());
      case "true":
        return Boolean.TRUE;
      case "false":
        return Boolean.FALSE;
      case "date":
        // Expects an ISO-8601 instant, the form writeValue produces; other text raises
        // DateTimeParseException rather than IOException.
        return Date.from(Instant.parse(text.trim()));
      case "data":
        // Whitespace is removed first, so base64 split over several lines decodes.
        return Base64.getMimeDecoder().decode(text.replaceAll("\\s", ""));
      default:
        throw new IOException("Unknown property list element <" + e.getTagName() + ">");
    }
  }

  private static void indent(StringBuilder out, int level) {
    for (int i = 0; i < level; i++) out.append('\t');
  }

  private static void writeValue(StringBuilder out, Object value, int level) {
    // Every value opens with indentation for its level; containers indent their children one tab
    // deeper.
    indent(out, level);
    if (value instanceof Map) {
      Map<?, ?> map = (Map<?, ?>)value;
      if (map.isEmpty()) {
        out.append("<dict/>\n");
        return;
      }
      out.append("<dict>\n");
      for (Map.Entry<?, ?> entry : map.entrySet()) {
        // Entries with null values are left out, key included, so a key element is never written
        // without a value.
        if (entry.getValue() == null) continue;
        indent(out, level + 1);
        out.append("<key>").append(escape(String.valueOf(entry.getKey()))).append("</key>\n");
        writeValue(out, entry.getValue(), level + 1);
      }
      indent(out, level);
      out.append("</dict>\n");
    }
    else if (value instanceof List || value instanceof Object[]) {
      // Object arrays are written the same way as lists.
      List<?> list = value instanceof List ? (List<?>)value : java.util.Arrays.asList((Object[])value);
      if (list.isEmpty()) {
        out.append("<array/>\n");
        return;
      }
      out.append("<array>\n");
      for (Object each : list) writeValue(out, each, level + 1);
      indent(out, level);
      out.append("</array>\n");
    }
    else if (value instanceof Boolean) {
      out.append((Boolean)value ? "<true/>" : "<false/>").append('\n');
    }
    else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof BigInteger) {
      out.append("<integer>").append(value).append("</integer>\n");
    }
    else if (value instanceof Number) {
      out.append("<real>").append(value).append("</real>\n");
    }
    else if (value instanceof Date) {
      // Instant.toString gives UTC ISO-8601 text, which readValue parses back.
      out.append("<date>").append(((Date)value).toInstant().toString()).append("</date>\n");
    }
    else if (value instanceof byte[]) {
      // The basic encoder adds no line breaks, so the data stays on one line.
      out.append("<data>").append(Base64.getEncoder().encodeToString((byte[])value)).append("</data>\n");
    }
    else {
      // Any other value, String included, is written as its String.valueOf text.
      out.append("<string>").append(escape(String.valueOf(value))).append("</string>\n");
    }
  }

  private static String escape(String s) {
    // & is replaced first so the entities added after it aren't escaped again: a<b&c becomes
    // a&lt;b&amp;c.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
