// Stand-in for the IDE platform: the per-project manager of external projects (a dirty-marking watcher; initialized at once).
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalProjectsManager {
  private static final Map<Project, ExternalProjectsManager> ourInstances = new ConcurrentHashMap<>();

  private final Watcher myWatcher = new Watcher();

  public static ExternalProjectsManager getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, p -> new ExternalProjectsManager());
  }

  public Watcher getExternalProjectsWatcher() {
    return myWatcher;
  }

  /** The manager is ready at once here, so the task runs now. */
  public void runWhenInitialized(Runnable runnable) {
    runnable.run();
  }

  public static final class Watcher {
    private final Set<String> myDirty = ConcurrentHashMap.newKeySet();

    public void markDirty(String projectPath) {
      myDirty.add(projectPath);
    }

    /** Marks every linked project dirty (recorded as the path "*"). */
    public void markDirtyAllExternalProjects() {
      myDirty.add("*");
    }

    public boolean isDirty(String projectPath) {
      return myDirty.contains(projectPath);
    }
  }
}
