// Stand-in for the IDE platform: the content of an XML tag.
package com.intellij.psi.xml;

public interface XmlTagValue {
  XmlText[] getTextElements();
  String getText();
}
