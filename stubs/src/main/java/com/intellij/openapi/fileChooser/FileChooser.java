// Stand-in for the IDE platform: shows a file chooser. There is no screen here: nothing is chosen, except where the
// host's user (setHostUser) picks a file, taken only where the descriptor lets it be selected.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import java.awt.Component;
import java.util.List;

public final class FileChooser {
  private FileChooser() {
  }

  private static volatile java.util.function.Function<FileChooserDescriptor, VirtualFile> hostUser;

  /** Who answers the single-file choosers shown from now on (null: nobody, nothing is chosen). */
  public static void setHostUser(java.util.function.Function<FileChooserDescriptor, VirtualFile> user) { hostUser = user; }

  private static VirtualFile pick(FileChooserDescriptor descriptor) {
    java.util.function.Function<FileChooserDescriptor, VirtualFile> user = hostUser;
    VirtualFile chosen = user == null ? null : user.apply(descriptor);
    return chosen != null && descriptor.isFileSelectable(chosen) ? chosen : null;
  }

  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return new VirtualFile[0];
  }

  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
    return new VirtualFile[0];
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return pick(descriptor);
  }

  public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<? super List<VirtualFile>> callback) {
  }

  public static void chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<? super VirtualFile> callback) {
    VirtualFile chosen = pick(descriptor);
    if (chosen != null) callback.consume(chosen);
  }
}
