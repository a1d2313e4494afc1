// Stand-in for the IDE platform: an attribute of an XML tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttribute extends PsiElement {
  String getName();
  String getValue();
  XmlAttributeValue getValueElement();
  void setValue(String value);

  /** The tag the attribute belongs to. */
  @Override
  XmlTag getParent();
}
