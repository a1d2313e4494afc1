// Stand-in for the IDE platform: the toolbar action that collapses all the rows of a tree.
package com.intellij.ui.treeStructure.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JTree;

public class CollapseAllAction extends AnAction {
  private final JTree myTree;

  public CollapseAllAction(JTree tree) {
    myTree = tree;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    for (int row = myTree.getRowCount() - 1; row >= 0; row--) myTree.collapseRow(row);
  }
}
