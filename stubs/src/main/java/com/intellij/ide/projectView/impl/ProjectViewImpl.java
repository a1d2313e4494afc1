// Stand-in for the IDE platform: the project view's implementation and its options.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ProjectView;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public class ProjectViewImpl extends ProjectView {
  private boolean myFoldersAlwaysOnTop = true;

  public boolean isFoldersAlwaysOnTop() { return myFoldersAlwaysOnTop; }
}
