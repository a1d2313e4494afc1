// Stand-in for the IDE platform: the toolbar action that expands all the rows of a tree.
package com.intellij.ui.treeStructure.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JTree;

public class ExpandAllAction extends AnAction {
  private final JTree myTree;

  public ExpandAllAction(JTree tree) {
    myTree = tree;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    for (int row = 0; row < myTree.getRowCount(); row++) myTree.expandRow(row);
  }
}
