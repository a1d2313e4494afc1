// Stand-in for the IDE platform: makes files writable before an edit; true when every file can be written.
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class ReadonlyStatusHandler {
  public static boolean ensureFilesWritable(@NotNull Project project, VirtualFile @NotNull ... files) {
    for (VirtualFile file : files) {
      if (file != null && !file.isWritable()) return false;
    }
    return true;
  }

  public static boolean ensureFilesWritable(@NotNull Project project, @NotNull Collection<? extends VirtualFile> files) {
    return ensureFilesWritable(project, files.toArray(VirtualFile[]::new));
  }
}
