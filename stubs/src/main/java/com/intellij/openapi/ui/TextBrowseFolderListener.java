// Stand-in for the IDE platform: the browse button action of a path field (no file chooser here).
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class TextBrowseFolderListener {
  private final FileChooserDescriptor descriptor;
  private final Project project;

  public TextBrowseFolderListener(FileChooserDescriptor descriptor) {
    this(descriptor, null);
  }

  public TextBrowseFolderListener(FileChooserDescriptor descriptor, Project project) {
    this.descriptor = descriptor;
    this.project = project;
  }

  public FileChooserDescriptor getFileChooserDescriptor() { return descriptor; }
  public Project getProject() { return project; }

  protected VirtualFile getInitialFile() { return null; }

}
