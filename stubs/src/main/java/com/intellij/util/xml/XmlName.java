// Stand-in for the IDE platform: the local name (and namespace key) of an XML tag.
package com.intellij.util.xml;

public final class XmlName {
  private final String localName;
  private final String namespaceKey;

  public XmlName(String localName) { this(localName, null); }
  public XmlName(String localName, String namespaceKey) {
    this.localName = localName;
    this.namespaceKey = namespaceKey;
  }

  public String getLocalName() { return localName; }
  public String getNamespaceKey() { return namespaceKey; }
  @Override public boolean equals(Object o) {
    return o instanceof XmlName && ((XmlName)o).localName.equals(localName) && java.util.Objects.equals(((XmlName)o).namespaceKey, namespaceKey);
  }
  @Override public int hashCode() { return localName.hashCode(); }
  @Override public String toString() { return localName; }
}
