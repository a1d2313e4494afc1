// Stand-in for the IDE platform: counts PSI changes; listeners hear of each change.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface PsiModificationTracker extends ModificationTracker {
  /** Counts every PSI change. */
  SimpleModificationTracker MODIFICATION_COUNT = new SimpleModificationTracker();

  @FunctionalInterface
  interface Listener {
    void modificationCountChanged();
  }

  /**
   * Here each project's tracker lives in a static map; in the IDE it is a project service.
   */
  static PsiModificationTracker getInstance(Project project) {
    return Holder.TRACKERS.computeIfAbsent(project, p -> new PsiModificationTracker() {
      private final SimpleModificationTracker myTracker = new SimpleModificationTracker();

      @Override
      public long getModificationCount() {
        return myTracker.getModificationCount();
      }

      @Override
      public void incCounter() {
        myTracker.incModificationCount();
        MODIFICATION_COUNT.incModificationCount();
      }
    });
  }

  /** Records one change. */
  void incCounter();

  final class Holder {
    private Holder() {
    }

    static final Map<Project, PsiModificationTracker> TRACKERS = new ConcurrentHashMap<>();
  }
}
