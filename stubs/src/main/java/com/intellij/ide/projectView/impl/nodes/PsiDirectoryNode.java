// Stand-in for the IDE platform: a project view node of a folder; its children are the folder's entries (ProjectViewDirectoryHelper).
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class PsiDirectoryNode extends BasePsiNode<PsiDirectory> {
  public PsiDirectoryNode(Project project, PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  @Override
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    PsiDirectory dir = getValue();
    if (dir == null || dir.getVirtualFile() == null) return new ArrayList<>();
    return new ArrayList<>(ProjectViewDirectoryHelper.getInstance(myProject)
                             .createFileAndDirectoryNodes(Arrays.asList(dir.getVirtualFile().getChildren()), getSettings()));
  }

  /**
   * Sets nothing here, so the node has no text or icon; the platform's directory node shows the
   * folder's name and icon.
   */
  @Override
  protected void updateImpl(PresentationData data) { }
}
