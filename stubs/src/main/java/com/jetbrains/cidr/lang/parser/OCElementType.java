// Stand-in for the C-family engine: an element type of the C-family language, named by a prefix and a name.
package com.jetbrains.cidr.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.lang.OCLanguage;

public class OCElementType extends IElementType {
  public OCElementType(String prefix, String name) {
    super(prefix + name, OCLanguage.getInstance());
  }
}
