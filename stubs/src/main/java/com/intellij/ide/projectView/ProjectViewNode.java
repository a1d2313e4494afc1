// Stand-in for the IDE platform: a project view node, with the view's settings and file containment.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/**
 * canRepresent is equals on the value and never matches null; the weight is fixed at 30 and both
 * sort keys are null.
 */
public abstract class ProjectViewNode<T> extends AbstractTreeNode<T> {
  private final ViewSettings mySettings;

  protected ProjectViewNode(Project project, T value, ViewSettings viewSettings) {
    super(project, value);
    mySettings = viewSettings;
  }

  public abstract boolean contains(VirtualFile file);

  public final ViewSettings getSettings() { return mySettings; }

  public boolean canRepresent(Object element) { return element != null && element.equals(getValue()); }

  public boolean canHaveChildrenMatching(Condition<? super PsiFile> condition) { return true; }

  public int getWeight() { return 30; }

  public int getTypeSortWeight(boolean sortByType) { return 0; }

  public Comparable getTypeSortKey() { return null; }

  public Comparable getSortKey() { return null; }
}
