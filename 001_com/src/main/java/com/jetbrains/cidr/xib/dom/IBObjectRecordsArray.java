package com.jetbrains.cidr.xib.dom;

import com.intellij.util.xml.XmlName;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;

/**
 * The array of object records: each record maps an archive ref to the object's ID and name.
 */
public abstract class IBObjectRecordsArray extends IBObject {
  @Override
  public void registerExtensions(DomExtensionsRegistrar registrar) {
    super.registerExtensions(registrar);
    registrar.registerCollectionChildrenExtension(new XmlName("object"), IBObjectRecord.class);
  }
}
