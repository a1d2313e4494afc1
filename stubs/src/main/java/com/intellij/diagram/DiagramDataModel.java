// Stand-in for the IDE platform (diagram framework): the nodes and edges of one diagram, with its managers.
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.Collection;
import java.util.List;

/**
 * Keeps the project, provider and the managers the provider creates at construction, using the
 * provider's content manager when none is passed. getModificationCount stays 0 unless a subclass
 * overrides getModificationTracker, and removeNode and dispose do nothing here.
 */
public abstract class DiagramDataModel<T> implements ModificationTracker, Disposable {
  private final Project myProject;
  private final DiagramProvider<T> myProvider;
  private final DiagramNodeContentManager myNodeContentManager;
  private final DiagramVisibilityManager myVisibilityManager;
  private DiagramScopeManager<T> myScopeManager;
  private T myOriginalElement;

  protected DiagramDataModel(Project project, DiagramProvider<T> provider) {
    this(project, provider, null);
  }

  protected DiagramDataModel(Project project, DiagramProvider<T> provider, DiagramNodeContentManager nodeContentManager) {
    myProject = project;
    myProvider = provider;
    myNodeContentManager = nodeContentManager != null ? nodeContentManager : provider.createNodeContentManager();
    myVisibilityManager = provider.createVisibilityManager();
    myScopeManager = provider.createScopeManager(project);
  }

  public Project getProject() {
    return myProject;
  }

  public DiagramProvider<T> getProvider() {
    return myProvider;
  }

  public DiagramNodeContentManager getNodeContentManager() {
    return myNodeContentManager;
  }

  public DiagramVisibilityManager getVisibilityManager() {
    return myVisibilityManager;
  }

  public DiagramScopeManager<T> getScopeManager() {
    return myScopeManager;
  }

  public void setScopeManager(DiagramScopeManager<T> scopeManager) {
    myScopeManager = scopeManager;
  }

  public T getOriginalElement() {
    return myOriginalElement;
  }

  public void setOriginalElement(T element) {
    myOriginalElement = element;
  }

  public abstract Collection<? extends DiagramNode<T>> getNodes();

  public abstract Collection<? extends DiagramEdge<T>> getEdges();

  public abstract String getNodeName(DiagramNode<T> node);

  public abstract DiagramNode<T> addElement(T element);

  public void removeNode(DiagramNode<T> node) {
  }

  public abstract void refreshDataModel();

  public void rebuild(T element) {
    refreshDataModel();
  }

  public ModificationTracker getModificationTracker() {
    return this;
  }

  @Override
  public long getModificationCount() {
    return getModificationTracker() == this ? 0 : getModificationTracker().getModificationCount();
  }

  @Override
  public void dispose() {
  }
}
