// Stand-in for the IDE platform: tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;

public final class TreeUtil {
  private TreeUtil() {
  }

  /** Expands every node of the tree (rows grow as they are expanded). */
  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }
}
