// Stand-in for the IDE platform: a project view node whose value stands for a PSI element; children and presentation come from the subclass.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;

import java.util.Collection;
import java.util.Collections;
import javax.swing.Icon;

/**
 * Null children from getChildrenImpl become an empty list.
 */
public abstract class AbstractPsiBasedNode<Value> extends ProjectViewNode<Value> {
  protected AbstractPsiBasedNode(Project project, Value value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  protected abstract PsiElement extractPsiFromValue();

  protected abstract Collection<AbstractTreeNode> getChildrenImpl();

  protected abstract void updateImpl(PresentationData data);

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public final Collection<? extends AbstractTreeNode> getChildren() {
    Collection children = getChildrenImpl();
    return children == null ? Collections.emptyList() : children;
  }

  @Override
  protected void update(PresentationData data) {
    PsiElement element = extractPsiFromValue();
    // A name set on the node comes first, else a file or folder's own name; updateImpl runs after
    // and may replace it.
    if (myName != null) data.setPresentableText(myName);
    else if (element instanceof PsiFileSystemItem) data.setPresentableText(((PsiFileSystemItem)element).getName());
    updateImpl(data);
  }

  @Override
  public boolean contains(VirtualFile file) {
    VirtualFile own = getVirtualFile();
    return own != null && (own.equals(file) || com.intellij.openapi.vfs.VfsUtilCore.isAncestor(own, file, true));
  }

  @Override
  public VirtualFile getVirtualFile() {
    PsiElement element = extractPsiFromValue();
    return element instanceof PsiFileSystemItem ? ((PsiFileSystemItem)element).getVirtualFile() : null;
  }

  public com.intellij.navigation.NavigationItem getNavigationItem() {
    PsiElement element = extractPsiFromValue();
    return element instanceof com.intellij.navigation.NavigationItem ? (com.intellij.navigation.NavigationItem)element : null;
  }

  /**
   * Returns the icon as it is, while the platform adds marks such as a lock for read-only files.
   */
  public static Icon patchIcon(Project project, Icon original, VirtualFile file) {
    return original;
  }
}
