// Stand-in for the IDE platform: a project's roots manager; root changes made during a merge count as one change.
package com.intellij.openapi.roots.ex;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectRootManagerEx {
  private static final Map<Project, ProjectRootManagerEx> ourInstances = new ConcurrentHashMap<>();

  private int myMergeDepth;
  private int myRootsChanges;

  public static @NotNull ProjectRootManagerEx getInstanceEx(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, p -> new ProjectRootManagerEx());
  }

  public void mergeRootsChangesDuring(@NotNull Runnable runnable) {
    synchronized (this) {
      myMergeDepth++;
    }
    try {
      runnable.run();
    }
    finally {
      synchronized (this) {
        if (--myMergeDepth == 0) myRootsChanges++;
      }
    }
  }

}
