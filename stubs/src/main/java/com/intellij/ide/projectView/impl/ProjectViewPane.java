// Stand-in for the IDE platform: the project view's "Project" pane: its tree structure (made by the subclass; the
// pane's own structure has the project's folder as its root), the tree component, and the selection's values; with no
// window, nothing is selected and updates rebuild nothing.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.ide.impl.ProjectViewSelectInPaneTarget;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ui.tree.TreeUtil;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public abstract class ProjectViewPane extends AbstractProjectViewPane {
  private ProjectAbstractTreeStructureBase myTreeStructure;
  private final Tree myTree = new Tree();

  protected ProjectViewPane(Project project) {
    super(project);
  }

  protected abstract ProjectAbstractTreeStructureBase createStructure();

  /** The pane's tree structure, made on first request. */
  public ProjectAbstractTreeStructureBase getTreeStructure() {
    if (myTreeStructure == null) myTreeStructure = createStructure();
    return myTreeStructure;
  }

  public JComponent createComponent() {
    return new JScrollPane(myTree);
  }

  public JTree getTree() {
    return myTree;
  }

  public String getTitle() {
    return "Project";
  }

  public Icon getIcon() {
    return null;
  }

  public int getWeight() {
    return 0;
  }

  public boolean supportsShowLibraryContents() {
    return true;
  }

  public boolean supportsManualOrder() {
    return false;
  }

  protected String getManualOrderOptionText() {
    return "Manual Order";
  }

  /** Asks for the tree to be rebuilt; the tree is computed anew on each request here. */
  protected void queueUpdate() {
    updateFromRoot(true);
  }

  public void updateFromRoot(boolean restoreExpandedPaths) {
    myTreeStructure = null;
  }

  public SelectInTarget createSelectInTarget() {
    return new ProjectViewSelectInPaneTarget(myProject, this, true);
  }

  /** The PSI elements a node stands for. */
  public List<PsiElement> getElementsFromNode(Object node) {
    Object value = getValueFromNode(node);
    List<PsiElement> result = new ArrayList<>();
    if (value instanceof PsiElement) result.add((PsiElement)value);
    return result;
  }

  public Object getValueFromNode(Object node) {
    AbstractTreeNode<?> treeNode = TreeUtil.getAbstractTreeNode(node);
    return treeNode != null ? treeNode.getValue() : extractValueFromNode(node);
  }

  protected Object getSlowDataFromSelection(Object[] selectedUserObjects, Object[] singleSelectedPathUserObjects, String dataId) {
    return null;
  }

  /** The selected folders: none, with no window to select in. */
  public PsiDirectory[] getSelectedDirectories() {
    return PsiDirectory.EMPTY_ARRAY;
  }

  public PsiElement[] getSelectedPSIElements() {
    return PsiElement.EMPTY_ARRAY;
  }

  /** The pane's structure: the project node, whose children are the project folder's entries. */
  public static class ProjectViewPaneTreeStructure extends ProjectTreeStructure {
    private final ProjectViewPane myPane;

    public ProjectViewPaneTreeStructure(ProjectViewPane pane) {
      super(pane.myProject, pane.getId());
      myPane = pane;
    }

    @Override
    protected AbstractTreeNode createRoot(Project project, com.intellij.ide.projectView.ViewSettings settings) {
      return new com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode(project, settings);
    }
  }
}
