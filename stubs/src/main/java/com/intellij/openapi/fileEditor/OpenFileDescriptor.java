// Stand-in for the IDE platform: where to open a file in an editor (file and offset).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileDescriptor {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
  }

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, -1);
  }

  public Project getProject() {
    return myProject;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public int getOffset() {
    return myOffset;
  }
}
