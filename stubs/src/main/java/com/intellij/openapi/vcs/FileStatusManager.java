// Stand-in for the IDE platform: file statuses of a project; this host has no version control, so every file is unchanged.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileStatusManager {
  private static final FileStatusManager INSTANCE = new FileStatusManager();

  public static FileStatusManager getInstance(Project project) { return INSTANCE; }

  public FileStatus getStatus(VirtualFile file) { return FileStatus.NOT_CHANGED; }
}
