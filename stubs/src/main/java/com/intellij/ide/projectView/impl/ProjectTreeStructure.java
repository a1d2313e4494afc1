// Stand-in for the IDE platform: a pane's tree structure whose root the pane makes (made once, with the default settings).
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

public abstract class ProjectTreeStructure extends ProjectAbstractTreeStructureBase {
  private final Project myProject;
  private AbstractTreeNode<?> myRoot;

  protected ProjectTreeStructure(Project project, String id) {
    myProject = project;
  }

  protected abstract AbstractTreeNode createRoot(Project project, ViewSettings settings);

  @Override
  public AbstractTreeNode<?> getRootElement() {
    if (myRoot == null) myRoot = createRoot(myProject, ViewSettings.DEFAULT);
    return myRoot;
  }
}
