// Stand-in for the IDE platform: where a DOM element registers the extra children it may have.
package com.intellij.util.xml.reflect;

import com.intellij.util.xml.XmlName;

import java.lang.reflect.Type;

public interface DomExtensionsRegistrar {
  Object registerCollectionChildrenExtension(XmlName name, Type type);
}
