package com.jetbrains.cidr.xib.dom;

/**
 * A {@code <string key="...">} entry of an Interface Builder object.
 */
public abstract class IBString extends IBObject {
  /** The text of the string, or null when the tag is empty. */
  public String getStringValue() {
    return getXmlTag() == null ? null : getXmlTag().getValue().getText();
  }
}
