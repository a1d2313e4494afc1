// Stand-in for the IDE platform: an element of a typed view (DOM) over an XML file.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlTag;

public interface DomElement {
  XmlTag getXmlTag();
  DomElement getParent();
  void acceptChildren(DomElementVisitor visitor);
}
