// Stand-in for the IDE platform: the PSI manager with its batch-processing mode (off: the host keeps elements softly).
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;

public final class PsiManagerEx {
  private static final java.util.Map<Project, PsiManagerEx> INSTANCES = new java.util.concurrent.ConcurrentHashMap<>();
  private final Project myProject;
  private volatile boolean myBatchFilesProcessingMode;

  private PsiManagerEx(Project project) {
    myProject = project;
  }

  /**
   * In the platform, the project's PsiManager is itself this object; in this stub it is a separate
   * instance for each project, kept in a static map.
   */
  public static PsiManagerEx getInstanceEx(Project project) {
    return INSTANCES.computeIfAbsent(project, PsiManagerEx::new);
  }

  public PsiManager getPsiManager() {
    return PsiManager.getInstance(myProject);
  }

  public com.intellij.psi.impl.file.impl.FileManager getFileManager() {
    return new com.intellij.psi.impl.file.impl.FileManager(getPsiManager());
  }

  public boolean isBatchFilesProcessingMode() {
    return myBatchFilesProcessingMode;
  }

  public void setBatchFilesProcessingMode(boolean value) {
    myBatchFilesProcessingMode = value;
  }
}
