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

  public void setPaintBusy(boolean paintBusy) {
  }
}
