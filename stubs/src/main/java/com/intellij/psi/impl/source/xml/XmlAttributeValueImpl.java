// Stand-in for the IDE platform: the value of an attribute parsed by XmlFileImpl (its text is the quoted value).
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;

public class XmlAttributeValueImpl extends com.intellij.psi.impl.ElementBase implements XmlAttributeValue {
  private final String myValue;
  private final XmlAttribute myAttribute;

  XmlAttributeValueImpl(String value, XmlAttribute attribute) {
    myValue = value;
    myAttribute = attribute;
  }

  @Override
  public String getValue() {
    return myValue;
  }

  @Override
  public PsiElement getParent() {
    return myAttribute;
  }

  @Override
  public PsiFile getContainingFile() {
    return myAttribute.getContainingFile();
  }

  @Override
  public String getText() {
    return "\"" + myValue + "\"";
  }
}
