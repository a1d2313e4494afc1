// Stand-in for the C-family engine: the C-family structure view node; here only its MARK text attributes key.
package com.jetbrains.cidr.lang.hierarchy.structureVIew;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface OCStructureViewElement {
  TextAttributesKey OC_PRAGMA_MARK = TextAttributesKey.createTextAttributesKey("OC_PRAGMA_MARK");
}
