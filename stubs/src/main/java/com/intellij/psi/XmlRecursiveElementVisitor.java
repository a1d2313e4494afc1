// Stand-in for the IDE platform: a visitor that walks an XML tree tag by tag, descending into each tag's subtags
// unless visitXmlTag is overridden to stop.
package com.intellij.psi;

import com.intellij.psi.xml.XmlTag;

public class XmlRecursiveElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    if (element instanceof XmlTag) {
      visitXmlTag((XmlTag)element);
    }
    else {
      element.acceptChildren(this);
    }
  }

  public void visitXmlTag(XmlTag tag) {
    for (XmlTag subTag : tag.getSubTags()) {
      subTag.accept(this);
    }
  }
}
