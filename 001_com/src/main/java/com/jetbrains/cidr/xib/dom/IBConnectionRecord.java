package com.jetbrains.cidr.xib.dom;

import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;

/**
 * A record of the connection-records group: it holds the connection object (outlet or action) keyed "connection".
 */
public abstract class IBConnectionRecord extends IBObject {
  @Override
  public void registerExtensions(DomExtensionsRegistrar registrar) {
    super.registerExtensions(registrar);
    registrar.registerCollectionChildrenExtension(new XmlName("object"), IBConnection.class);
  }
}
