// Stand-in for the IDE platform (diagram framework): a kind of diagram, with the managers it creates.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DiagramProvider<T> {
  public static final com.intellij.openapi.extensions.ExtensionPointName<DiagramProvider<?>> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.diagram.Provider");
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

  /** The provider registered with the given id, first among those made by hand, then among the plugin.xml extensions. */
  public static DiagramProvider<?> findByID(String id) {
    DiagramProvider<?> provider = ourProviders.get(id);
    if (provider != null) return provider;
    for (DiagramProvider<?> p : EP_NAME.getExtensionList()) {
      if (id.equals(p.getID())) return p;
    }
    return null;
  }
}
