// Stand-in for the IDE platform: the project view's root of a project; its children are the project folder's entries.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Lists only the base folder's entries, or none without one, with no External Libraries node;
 * contains accepts every file.
 */
public class ProjectViewProjectNode extends AbstractProjectNode {
  public ProjectViewProjectNode(Project project, ViewSettings viewSettings) {
    super(project, project, viewSettings);
  }

  @Override
  public Collection<AbstractTreeNode<?>> getChildren() {
    VirtualFile baseDir = myProject.getBaseDir();
    if (baseDir == null) return new ArrayList<>();
    return new ArrayList<>(ProjectViewDirectoryHelper.getInstance(myProject)
                             .createFileAndDirectoryNodes(Arrays.asList(baseDir.getChildren()), getSettings()));
  }

  @Override
  protected void update(PresentationData presentation) {
    presentation.setPresentableText(myProject.getName());
  }

  @Override
  public boolean contains(VirtualFile file) { return true; }
}
