// Stand-in for the IDE platform (diagram framework): a diagram provider with element manager, extras and data model.
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class BaseDiagramProvider<T> extends DiagramProvider<T> {
  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file, DiagramPresentationModel presentationModel);

  public abstract DiagramElementManager<T> getElementManager();

  public DiagramExtras<T> getExtras() {
    return new DiagramExtras<>();
  }

  @Deprecated
  public DiagramNodeContentManager getNodeContentManager() {
    return createNodeContentManager();
  }
}
