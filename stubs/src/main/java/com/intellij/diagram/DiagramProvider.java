// Stand-in for the IDE platform (diagram framework): a kind of diagram, with the managers it creates.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DiagramProvider<T> {
  private static final Map<String, DiagramProvider<?>> ourProviders = new ConcurrentHashMap<>();

  public abstract String getID();

  public String getPresentableName() {
    return getID();
  }

  public DiagramVisibilityManager createVisibilityManager() {
    return null;
  }

  public DiagramNodeContentManager createNodeContentManager() {
    return null;
  }

  public DiagramScopeManager<T> createScopeManager(Project project) {
    return null;
  }

  public DiagramVfsResolver<T> getVfsResolver() {
    return null;
  }

  public DiagramColorManager getColorManager() {
    return new DiagramColorManagerBase();
  }

  public static void register(DiagramProvider<?> provider) {
    ourProviders.put(provider.getID(), provider);
  }

  public static DiagramProvider<?> findByID(String id) {
    return ourProviders.get(id);
  }
}
