// Stand-in for the IDE platform: a pane of the project view (its id and its tree's structure).
package com.intellij.ide.projectView.impl;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractProjectViewPane implements Disposable {
  protected final Project myProject;

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public abstract String getId();

  /** The value a tree node (or its user object) stands for. */
  public static Object extractValueFromNode(Object node) {
    Object object = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)node).getUserObject() : node;
    return object instanceof AbstractTreeNode ? ((AbstractTreeNode<?>)object).getValue() : object;
  }

  @Override
  public void dispose() {
  }
}
