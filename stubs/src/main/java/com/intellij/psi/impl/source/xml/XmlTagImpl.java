// Stand-in for the IDE platform: a tag of an XML file parsed by XmlFileImpl, with its attributes, subtags and texts.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.psi.xml.XmlText;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlTagImpl extends com.intellij.psi.impl.ElementBase implements XmlTag {
  private final String myName;
  private final PsiElement myParent;
  private final PsiFile myFile;
  private final Map<String, XmlAttribute> myAttributes = new LinkedHashMap<>();
  private final List<XmlTag> mySubTags = new ArrayList<>();
  private final List<XmlText> myTexts = new ArrayList<>();

  XmlTagImpl(Element element, PsiElement parent, PsiFile file) {
    myName = element.getTagName();
    myParent = parent;
    myFile = file;
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attr = (Attr)attributes.item(i);
      myAttributes.put(attr.getName(), new XmlAttributeImpl(attr.getName(), attr.getValue(), this));
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        mySubTags.add(new XmlTagImpl((Element)child, this, file));
      }
      else if ((child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) &&
               !child.getNodeValue().isBlank()) {
        myTexts.add(new XmlTextImpl(child.getNodeValue().trim(), this));
      }
    }
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getAttributeValue(String qname) {
    XmlAttribute attribute = myAttributes.get(qname);
    return attribute == null ? null : attribute.getValue();
  }

  /** The tag's attribute of that name, or null. */
  public XmlAttribute getAttribute(String qname) {
    return myAttributes.get(qname);
  }

  @Override
  public XmlTag[] getSubTags() {
    return mySubTags.toArray(new XmlTag[0]);
  }

  @Override
  public XmlTagValue getValue() {
    return new XmlTagValue() {
      @Override
      public XmlText[] getTextElements() {
        return myTexts.toArray(new XmlText[0]);
      }

      @Override
      public String getText() {
        StringBuilder text = new StringBuilder();
        for (XmlText t : myTexts) text.append(t.getText());
        return text.toString();
      }
    };
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public PsiFile getContainingFile() {
    return myFile;
  }

  @Override
  public String getText() {
    return "<" + myName + ">";
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public void acceptChildren(PsiElementVisitor visitor) {
    for (XmlTag subTag : mySubTags) subTag.accept(visitor);
  }

  @Override
  public String toString() {
    return "XmlTag:" + myName;
  }
}
