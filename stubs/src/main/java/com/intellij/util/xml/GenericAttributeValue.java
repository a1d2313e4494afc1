// Stand-in for the IDE platform: the typed value of an XML attribute in a DOM view.
package com.intellij.util.xml;

public interface GenericAttributeValue<T> extends DomElement {
  T getValue();
  String getStringValue();
}
