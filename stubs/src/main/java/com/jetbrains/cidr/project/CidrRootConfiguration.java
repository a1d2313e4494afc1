// Stand-in for the C-family engine: the roots the user marked by hand (sources, libraries, excluded folders) of a project.
package com.jetbrains.cidr.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CidrRootConfiguration {
  /**
   * In this stub, each project's instance is kept in a static map and never removed, so it
   * outlives the closed project, whereas a platform project-level service is created through the
   * project and disposed with it.
   */
  private static final Map<Project, CidrRootConfiguration> ourInstances = new ConcurrentHashMap<>();

  private final Set<File> mySourceRoots = new LinkedHashSet<>();
  private final Set<File> myLibraryRoots = new LinkedHashSet<>();
  private final Set<File> myExcludeRoots = new LinkedHashSet<>();
  private int myMergeDepth;
  private boolean myChangedDuringMerge;
  private int myModificationCount;

  public static @NotNull CidrRootConfiguration getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, p -> new CidrRootConfiguration());
  }

  public synchronized @NotNull List<File> getSourceRoots() {
    return new ArrayList<>(mySourceRoots);
  }

  public synchronized @NotNull List<File> getLibraryRoots() {
    return new ArrayList<>(myLibraryRoots);
  }

  public synchronized @NotNull List<File> getExcludeRoots() {
    return new ArrayList<>(myExcludeRoots);
  }

  public synchronized void addLibraryRoot(@NotNull File root) {
    changed(myLibraryRoots.add(root));
  }

  public void addLibraryRoot(@Nullable VirtualFile root) {
    if (root != null) addLibraryRoot(new File(root.getPath()));
  }

  public synchronized void addExcludeRoot(@NotNull File root) {
    changed(myExcludeRoots.add(root));
  }

  /** Removes the root from whichever list holds it. */
  public synchronized void removeRoot(@NotNull File root) {
    changed(mySourceRoots.remove(root) | myLibraryRoots.remove(root) | myExcludeRoots.remove(root));
  }

  /** Runs the changes as one: the configuration counts one modification for all of them. */
  public void mergeConfigurationChangesDuring(@NotNull Runnable runnable) {
    synchronized (this) {
      myMergeDepth++;
    }
    try {
      runnable.run();
    }
    finally {
      synchronized (this) {
        if (--myMergeDepth == 0 && myChangedDuringMerge) {
          myChangedDuringMerge = false;
          myModificationCount++;
        }
      }
    }
  }

  public synchronized int getModificationCount() {
    return myModificationCount;
  }

  private void changed(boolean changed) {
    if (!changed) return;
    if (myMergeDepth > 0) myChangedDuringMerge = true;
    else myModificationCount++;
  }
}
