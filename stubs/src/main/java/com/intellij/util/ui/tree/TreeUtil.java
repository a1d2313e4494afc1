// Stand-in for the IDE platform: tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;

public final class TreeUtil {
  private TreeUtil() {
  }

  /** Expands every node of the tree (rows grow as they are expanded). */
  /** The project view node a tree node (or the node itself) holds; null for none. */
  public static com.intellij.ide.util.treeView.AbstractTreeNode<?> getAbstractTreeNode(Object node) {
    Object object = node instanceof javax.swing.tree.DefaultMutableTreeNode ? ((javax.swing.tree.DefaultMutableTreeNode)node).getUserObject() : node;
    return object instanceof com.intellij.ide.util.treeView.AbstractTreeNode ? (com.intellij.ide.util.treeView.AbstractTreeNode<?>)object : null;
  }

  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }
}
