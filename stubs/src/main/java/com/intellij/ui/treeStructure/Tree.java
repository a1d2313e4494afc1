// Stand-in for the IDE platform: a tree (a plain Swing tree).
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
  public Tree() {
  }

  public Tree(TreeModel model) {
    super(model);
  }

  private final com.intellij.util.ui.StatusText myEmptyText = new com.intellij.util.ui.StatusText();

  /** The text shown where the tree is empty. */
  public com.intellij.util.ui.StatusText getEmptyText() {
    return myEmptyText;
  }

  public void setPaintBusy(boolean paintBusy) {
  }
}
