// Stand-in for the IDE platform: adds extra nodes (e.g. inherited members) under a structure view node.
package com.intellij.ide.util.treeView.smartTree;

import java.util.Collection;

public interface NodeProvider<T extends TreeElement> extends TreeAction {
  Collection<T> provideNodes(TreeElement node);
}
