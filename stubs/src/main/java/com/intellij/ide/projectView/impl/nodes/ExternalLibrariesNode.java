// Stand-in for the IDE platform: the project view's "External Libraries" node (the project's library roots).
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

/**
 * Has no children and contains no file, while the platform's node lists the project's libraries.
 */
public class ExternalLibrariesNode extends ProjectViewNode<String> {
  public ExternalLibrariesNode(Project project, ViewSettings viewSettings) {
    super(project, "External Libraries", viewSettings);
  }

  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() { return Collections.emptyList(); }

  @Override
  protected void update(PresentationData presentation) { presentation.setPresentableText(getValue()); }

  @Override
  public boolean contains(VirtualFile file) { return false; }
}
