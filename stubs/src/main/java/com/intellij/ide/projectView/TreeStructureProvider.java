// Stand-in for the IDE platform: an extension (com.intellij.treeStructureProvider) that edits the children of project view nodes.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Collection;

public interface TreeStructureProvider {
  ExtensionPointName<TreeStructureProvider> EP = ExtensionPointName.create("com.intellij.treeStructureProvider");

  default Object getData(Collection<? extends AbstractTreeNode<?>> selected, String dataId) { return null; }

  Collection<AbstractTreeNode<?>> modify(AbstractTreeNode<?> parent, Collection<AbstractTreeNode<?>> children, ViewSettings settings);
}
