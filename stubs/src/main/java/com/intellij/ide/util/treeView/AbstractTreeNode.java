// Stand-in for the IDE platform: a node of a tree view (project view) holding a value; its children are computed by the node.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Objects;

public abstract class AbstractTreeNode<T> implements com.intellij.navigation.NavigationItem {
  protected static final com.intellij.openapi.diagnostic.Logger LOG = com.intellij.openapi.diagnostic.Logger.getInstance(AbstractTreeNode.class);
  protected final Project myProject;
  protected String myName;
  private T myValue;
  private AbstractTreeNode<?> myParent;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  @SuppressWarnings("rawtypes")
  public abstract Collection<? extends AbstractTreeNode> getChildren();

  protected abstract void update(PresentationData presentation);

  @Override
  public final PresentationData getPresentation() {
    PresentationData data = new PresentationData();
    update(data);
    return data;
  }

  public T getValue() { return myValue; }

  public Project getProject() { return myProject; }

  public AbstractTreeNode<?> getParent() { return myParent; }

  public void setParent(AbstractTreeNode<?> parent) { myParent = parent; }

  @Override
  public String getName() { return myName; }

  public VirtualFile getVirtualFile() { return null; }

  public FileStatus getFileStatus() { return FileStatus.NOT_CHANGED; }

  public boolean isAlwaysExpand() { return false; }

  /**
   * Navigation always says no and navigate does nothing in this stub, whereas the platform's tree
   * node passes navigation on to a value that is a navigation item.
   */
  @Override
  public boolean canNavigate() { return false; }

  @Override
  public boolean canNavigateToSource() { return false; }

  @Override
  public void navigate(boolean requestFocus) { }

  public Comparable getManualOrderKey() { return null; }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return Objects.equals(myValue, ((AbstractTreeNode<?>)o).myValue);
  }

  @Override
  public int hashCode() { return Objects.hashCode(myValue); }

  @Override
  public String toString() { return myName != null ? myName : String.valueOf(myValue); }
}
