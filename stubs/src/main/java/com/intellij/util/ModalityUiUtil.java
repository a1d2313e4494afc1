// Stand-in for the IDE platform: runs a task on the UI thread (now when already there).
package com.intellij.util;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;

import javax.swing.SwingUtilities;

public final class ModalityUiUtil {
  private ModalityUiUtil() {
  }

  public static void invokeLaterIfNeeded(ModalityState modalityState, Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  public static void invokeLaterIfNeeded(ModalityState modalityState, Project project, Runnable runnable) {
    invokeLaterIfNeeded(modalityState, () -> {
      if (!project.isDisposed()) runnable.run();
    });
  }
}
