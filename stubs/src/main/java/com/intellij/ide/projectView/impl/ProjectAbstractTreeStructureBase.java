// Stand-in for the IDE platform: the structure of a project view pane's tree: its root node.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.util.treeView.AbstractTreeNode;

public abstract class ProjectAbstractTreeStructureBase {
  public abstract AbstractTreeNode<?> getRootElement();
}
