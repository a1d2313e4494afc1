/*
 * Main "Project" pane showing Xcode projects under an XcodeRootNode, with manual ordering and an
 * empty-tree message. Its tree takes the selected node from this view and prefixes its string form
 * with the title. getPSIElement maps the model objects shown in the tree, namely groups,
 * references and image specs, to PSI elements, and leaves other values to the superclass.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.projectView.impl.ProjectTreeStructure;
import com.intellij.ide.projectView.impl.ProjectViewTree;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.ui.SizedIcon;
import com.intellij.ui.treeStructure.Tree;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;
import com.jetbrains.cidr.xcode.model.xcassets.psi.ImageSpecPsiElement;

import icons.AppcodeIcons;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectView extends BaseXcodeView {
  /**
   * Tab icon sized to 16 by 16 pixels, built once and shared by all instances.
   */
  private static final Icon projectIcon = new SizedIcon(AppcodeIcons.AppCodeProjectTab, 16, 16);

  public XcodeProjectView(final Project project) {
    super(project);
  }

  @Override
  public JComponent createComponent() {
    JComponent result = super.createComponent();
    ((Tree)getTree()).getEmptyText().setText("No Projects in Workspace");
    return result;
  }

  @Override
  public String getTitle() {
    return "Project";
  }

  @Override
  public Icon getIcon() {
    return projectIcon;
  }

  @NotNull
  @Override
  public String getId() {
    return "ProjectPane";
  }

  @Override
  public int getWeight() {
    return 0;
  }

  @Override
  public boolean supportsManualOrder() {
    return true;
  }

  @Override
  protected ProjectAbstractTreeStructureBase createStructure() {
    // Standard project tree structure keyed by this pane's id, with only the root replaced by an
    // XcodeRootNode.
    return new ProjectTreeStructure(myProject, getId()) {
      @Override
      protected AbstractTreeNode createRoot(Project project, ViewSettings viewSettings) {
        return new XcodeRootNode(project, viewSettings);
      }
    };
  }

  @Override
  protected ProjectViewTree createTree(DefaultTreeModel treeModel) {
    return new ProjectViewTree(myProject, treeModel) {
      @Override
      public String toString() {
        return XcodeProjectView.this.getTitle() + " " + super.toString();
      }

      @Override
      public DefaultMutableTreeNode getSelectedNode() {
        return XcodeProjectView.this.getSelectedNode();
      }
    };
  }

  @Override
  protected PsiElement getPSIElement(@Nullable final Object value) {
    // PBXGroup is checked before PBXReference, so a group returns its own group PSI element, which
    // may be null, without reaching findPsiElement or the superclass.
    if (value instanceof PBXGroup) {
      return ((PBXGroup)value).getPsiElement();
    }
    else if (value instanceof PBXReference) {
      final PsiFileSystemItem psiFileSystemItem = ((PBXReference)value).findPsiElement();
      if (psiFileSystemItem != null) return psiFileSystemItem;
    }
    else if (value instanceof ImageSpec) {
      // Each call creates a new ImageSpecPsiElement wrapper around the image spec.
      return new ImageSpecPsiElement((ImageSpec)value);
    }

    return super.getPSIElement(value);
  }
}
