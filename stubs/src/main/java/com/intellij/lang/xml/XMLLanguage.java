// Stand-in for the IDE platform's XML support: the XML language (and the base of XML dialects).
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  protected XMLLanguage() {
    super("XML");
  }

  protected XMLLanguage(Language baseLanguage, String id) {
    super(baseLanguage, id);
  }
}
