// Stand-in for the IDE platform: HTML wrapping of UI texts.
package com.intellij.xml.util;

public final class XmlStringUtil {
  private XmlStringUtil() {
  }

  public static String wrapInHtml(CharSequence text) {
    return "<html>" + text + "</html>";
  }

  public static String escapeString(String text) {
    if (text == null) return null;
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
