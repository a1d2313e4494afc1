// Stand-in for the IDE platform: a tag of a parsed XML file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlTag extends PsiElement {
  String getName();
  String getAttributeValue(String qname);
  XmlTag[] getSubTags();
  XmlTagValue getValue();

  /** The enclosing tag, or null for the root tag. */
  default XmlTag getParentTag() {
    PsiElement parent = getParent();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }
}
