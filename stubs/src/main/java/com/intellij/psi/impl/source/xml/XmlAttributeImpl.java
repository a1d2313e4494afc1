// Stand-in for the IDE platform: an attribute of a tag parsed by XmlFileImpl.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;

public class XmlAttributeImpl extends com.intellij.psi.impl.ElementBase implements XmlAttribute {
  private final String myName;
  private final XmlTag myTag;
  private final XmlAttributeValueImpl myValue;

  XmlAttributeImpl(String name, String value, XmlTag tag) {
    myName = name;
    myTag = tag;
    myValue = new XmlAttributeValueImpl(value, this);
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getValue() {
    return myValue.getValue();
  }

  @Override
  public XmlAttributeValue getValueElement() {
    return myValue;
  }

  @Override
  public void setValue(String value) {
    throw new UnsupportedOperationException("the XML file is read-only here");
  }

  @Override
  public XmlTag getParent() {
    return myTag;
  }

  @Override
  public PsiFile getContainingFile() {
    return myTag.getContainingFile();
  }

  @Override
  public String getText() {
    return myName + "=" + myValue.getText();
  }
}
