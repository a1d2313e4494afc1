/*
 * Reads an object record's ID, name and referenced object from keyed children, returning
 * INT_NOT_FOUND or null when one is absent.
 */
package com.jetbrains.cidr.xib.dom;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

public abstract class IBObjectRecord extends IBObject {
  public int getObjectID() {
    return getChildIntValueForKey("objectID");
  }

  public int getRef() {
    XmlTag tag = findTagWithKeyAttribute("object");
    // Only a child tag named reference counts; other object tags give INT_NOT_FOUND.
    if (tag != null && tag.getName().equals("reference")) {
      return Integer.parseInt(tag.getAttributeValue("ref"));
    }
    return INT_NOT_FOUND;
  }

  public String getObjectName() {
    PsiElement element = getChildValueWithKey("objectName");
    return element != null ? element.getText() : null;
  }
}
