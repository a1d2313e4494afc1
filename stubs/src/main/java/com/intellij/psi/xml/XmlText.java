// Stand-in for the IDE platform: a text run inside an XML tag.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlText extends PsiElement {
  default String getValue() { return getText(); }

  default void setValue(String value) {
    throw new UnsupportedOperationException("the XML text is read-only here");
  }
}
