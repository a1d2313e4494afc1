/*
 * Shows Xcode groups as a tree inside a combo box. A hidden root node holds one child for each
 * project from XcodeMetaData that has a main group, and each GroupTreeNode wraps the plain
 * (non-composite) subgroups of its group, built recursively. getSelectedGroup reads the PBXGroup
 * back from the chosen node. restoreSelectedGroup takes a group, or looks one up by path in a
 * top-level group's project file, finds its row in a fully expanded tree and selects that index,
 * falling back to index 0.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TreeComboBox;
import com.intellij.openapi.util.Iconable;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.tree.TreeUtil;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeGroupCombo extends TreeComboBox {
  public XcodeGroupCombo(@NotNull Project project) {
    super(new DefaultTreeModel(buildRootNode(project)), false);
    // Starts on the first row, so a selection exists as soon as the combo is built.
    this.setSelectedIndex(0);
  }

  @Nullable
  private static GroupTreeNode buildRootNode(@NotNull Project project) {
    return new GroupTreeNode(project);
  }

  @Nullable
  public PBXGroup getSelectedGroup() {
    // The cast expects every item to be a GroupTreeNode; the root node has no group, so picking it
    // yields null.
    GroupTreeNode selectedNode = (GroupTreeNode)this.getSelectedItem();
    return selectedNode.getGroup();
  }

  public void restoreSelectedGroup(@Nullable PBXGroup selectedGroup,
                                   String defaultGroup) {
    // Rows are counted with every node expanded, and that row number is passed straight to
    // setSelectedIndex below.
    JTree tree = this.createFakeTree();
    TreeUtil.expandAll(tree);

    // The default path is only consulted when no explicit group was given.
    if (selectedGroup == null && defaultGroup != null) {
      final ComboBoxModel comboBoxModel = this.getModel();
      if (comboBoxModel.getSize() > 0) {
        for (int i = 0; i < comboBoxModel.getSize(); i++) {
          final Object el = comboBoxModel.getElementAt(i);
          if (el instanceof GroupTreeNode) {
            PBXGroup group = ((GroupTreeNode)el).getGroup();
            // A group without a parent is a project's main group; the default path is resolved in
            // that group's project file, and the first file that resolves it wins.
            if (group != null && group.getParent() == null) {
              selectedGroup = group.getFile().findGroupByPath(defaultGroup);
              if (selectedGroup != null) break;
            }
          }
        }
      }
    }

    if (selectedGroup == null) {
      this.setSelectedIndex(0);
    }
    else {
      int index = -1;
      for (int i = 0; i < tree.getRowCount(); i++) {
        TreePath nodePath = tree.getPathForRow(i);
        if (nodePath != null) {
          Object node = nodePath.getLastPathComponent();
          if (node instanceof GroupTreeNode) {
            GroupTreeNode groupNode = (GroupTreeNode)node;
            // Identity comparison: only the very same PBXGroup instance counts as found.
            if (groupNode.getGroup() == selectedGroup) {
              index = i;
              break;
            }
          }
        }
      }
      // An unfound group falls back to the first row, just as a null group does.
      this.setSelectedIndex(index >= 0 ? index : 0);
    }
  }

  /**
   * Serves both as the tree model node and as its own renderer, through append and the two getIcon
   * methods.
   */
  public static class GroupTreeNode implements TreeNode, CustomPresentation {
    /**
     * Null only for the root node, which is why toString, getIcon and append all guard against it.
     */
    private PBXGroup group;
    private List<GroupTreeNode> children;
    private GroupTreeNode parent;
    /**
     * Set only for the main groups under the root, so top-level entries also show their project
     * file's name.
     */
    private boolean showFile;

    /**
     * Builds the invisible root; a project whose main group is null gets no child.
     */
    private GroupTreeNode(@NotNull Project project) {
      this.children = new ArrayList();
      List<PBXProjectFile> projects = XcodeMetaData.getInstance(project).getAllProjects();
      Iterator i = projects.iterator();

      while(i.hasNext()) {
        PBXProjectFile pbxProject = (PBXProjectFile)i.next();
        PBXGroup group = pbxProject.getProjectObject().getMainGroup();
        if (group != null) {
          this.children.add(new GroupTreeNode(group, this, true));
        }
      }

    }

    private GroupTreeNode(@NotNull PBXGroup group, @Nullable GroupTreeNode parent) {
      this(group, parent, false);
    }

    private GroupTreeNode(@NotNull PBXGroup group, @Nullable GroupTreeNode parent, boolean showFile) {
      this.children = new ArrayList();
      this.group = group;
      this.parent = parent;
      this.showFile = showFile;
      Iterator i = group.getChildren().iterator();

      while(i.hasNext()) {
        PBXReference child = (PBXReference)i.next();
        // Files, other references and composite groups are skipped, so the tree contains ordinary
        // groups only.
        if (child instanceof PBXGroup && !(child instanceof PBXCompositeGroup)) {
          this.children.add(new GroupTreeNode((PBXGroup)child, this));
        }
      }

    }

    public Icon getIcon(@Iconable.IconFlags int flags) {
      return this.group == null ? null : this.group.getIcon(flags);
    }

    public TreeNode getChildAt(int i) {
      return (TreeNode)this.children.get(i);
    }

    public int getChildCount() {
      return this.children.size();
    }

    public TreeNode getParent() {
      return this.parent;
    }

    public int getIndex(TreeNode treeNode) {
      // indexOf yields -1 when the node is not a direct child.
      return this.children.indexOf((GroupTreeNode)treeNode);
    }

    public boolean getAllowsChildren() {
      // A group without subgroups reports that it allows no children, so the tree draws it as a
      // leaf.
      return this.children.size() > 0;
    }

    public boolean isLeaf() {
      return this.children.size() == 0;
    }

    public Enumeration children() {
      return Collections.enumeration(this.children);
    }

    public String toString() {
      return this.group == null ? "" : this.group.getDisplayName();
    }

    public PBXGroup getGroup() {
      return this.group;
    }

    private static void appendGroup(SimpleColoredComponent cell, PBXGroup group, boolean showFile) {
      cell.append(group.getDisplayName());
      if (showFile) {
        // For example, group "Sources" in a file named "App" renders as "Sources [App]", with the
        // bracketed part in gray.
        cell.append(" [" + group.getFile().getName() + "]", SimpleTextAttributes.GRAY_ATTRIBUTES);
      }

    }

    public void append(SimpleColoredComponent cell, int index) {
      if (this.group == null) {
        return;
      }
      // At index -1 the file name is always appended, so the entry drawn outside the tree still
      // names its project file; at other indexes only top-level nodes add it.
      if (index == -1) {
        appendGroup(cell, this.group, true);
      }
      else {
        appendGroup(cell, this.group, this.showFile);
      }

    }

    public Icon getIcon(int index, int flags) {
      return this.getIcon(flags);
    }
  }
}
