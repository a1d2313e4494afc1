// Stand-in for the IDE platform: a combo box listing the nodes of a tree (fully expanded, in row order; the root only
// where it is shown).
package com.intellij.openapi.ui;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class TreeComboBox extends JComboBox<Object> {
  private final TreeModel myTreeModel;
  private final boolean myShowRootNode;

  public TreeComboBox(TreeModel model, boolean showRootNode) {
    myTreeModel = model;
    myShowRootNode = showRootNode;
    JTree tree = createFakeTree();
    TreeUtil.expandAll(tree);
    DefaultComboBoxModel<Object> items = new DefaultComboBoxModel<>();
    for (int row = 0; row < tree.getRowCount(); row++) {
      items.addElement(tree.getPathForRow(row).getLastPathComponent());
    }
    setModel(items);
  }

  /** A tree over the combo's tree model, as the combo's popup shows it. */
  protected JTree createFakeTree() {
    JTree tree = new JTree(myTreeModel);
    tree.setRootVisible(myShowRootNode);
    return tree;
  }

  /** How a node shows itself in the combo (text and icon). */
  public interface CustomPresentation {
    void append(SimpleColoredComponent component, int index);

    Icon getIcon(int index, int flags);
  }
}
