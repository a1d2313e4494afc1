// Stand-in for the IDE platform: the value of an XML attribute (the text between the quotes).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttributeValue extends PsiElement {
  String getValue();
}
