// Stand-in for the IDE platform: a structure view node over a value (usually a PSI element) that can be navigated to.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.NavigationItem;

public interface StructureViewTreeElement extends TreeElement, com.intellij.pom.Navigatable {
  StructureViewTreeElement[] EMPTY_ARRAY = new StructureViewTreeElement[0];

  Object getValue();
}
