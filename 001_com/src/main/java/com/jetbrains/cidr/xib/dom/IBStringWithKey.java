package com.jetbrains.cidr.xib.dom;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlText;

/**
 * A standalone {@code <string key="ID.Property">} of the flattened properties; its text is the property's value.
 */
public abstract class IBStringWithKey extends IBObject {
  /** The first text node of the string, or null when it is empty. */
  public PsiElement getValueElement() {
    XmlText[] textElements = getXmlTag().getValue().getTextElements();
    return textElements.length > 0 ? textElements[0] : null;
  }
}
