package com.jetbrains.cidr.xib.dom;

import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;

/**
 * The {@code <data>} element of an Interface Builder archive: its keyed arrays and objects are the document's
 * sections (root objects, object records), which the references search for an object's class.
 */
public abstract class IBData extends IBObject {
  @Override
  public void registerExtensions(DomExtensionsRegistrar registrar) {
    super.registerExtensions(registrar);
    registrar.registerCollectionChildrenExtension(new XmlName("array"), IBRootSection.class);
    registrar.registerCollectionChildrenExtension(new XmlName("object"), IBRootSection.class);
  }
}
