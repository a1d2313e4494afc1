package com.jetbrains.cidr.xib.dom;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.reflect.DomExtensionsRegistrar;

/**
 * Base of the typed view over Interface Builder files (.xib): each element may add the children its XML can
 * hold through {@link #registerExtensions}.
 */
public abstract class IBDomElement implements DomElement {
  public void registerExtensions(DomExtensionsRegistrar registrar) {
  }
}
