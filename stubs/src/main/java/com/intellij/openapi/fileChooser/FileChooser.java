// Stand-in for the IDE platform: shows a file chooser. There is no screen here: nothing is chosen.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import java.awt.Component;
import java.util.List;

public final class FileChooser {
  private FileChooser() {
  }

  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return new VirtualFile[0];
  }

  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
    return new VirtualFile[0];
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return null;
  }

  public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<? super List<VirtualFile>> callback) {
  }

  public static void chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<? super VirtualFile> callback) {
  }
}
