// Stand-in for the IDE platform: formatting run after PSI changes (the host postpones none: the code just runs).
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;

public class PostprocessReformattingAspect {
  private static final ThreadLocal<Integer> DISABLED = ThreadLocal.withInitial(() -> 0);
  private final Project myProject;

  protected PostprocessReformattingAspect(Project project) {
    myProject = project;
  }

  public static PostprocessReformattingAspect getInstance(Project project) {
    return new PostprocessReformattingAspect(project);
  }

  public Project getProject() {
    return myProject;
  }

  public <T> T disablePostprocessFormattingInside(Computable<T> computable) {
    DISABLED.set(DISABLED.get() + 1);
    try {
      return computable.compute();
    }
    finally {
      DISABLED.set(DISABLED.get() - 1);
    }
  }

  public void disablePostprocessFormattingInside(Runnable runnable) {
    disablePostprocessFormattingInside((Computable<Object>)() -> {
      runnable.run();
      return null;
    });
  }

  public boolean isDisabled() {
    return DISABLED.get() > 0;
  }

}
