// Stand-in for the IDE platform: where to open a file in an editor (file and offset, or line and column from 0); navigating
// to it opens the file's text editor there.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileDescriptor implements com.intellij.pom.Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;
  private int myLine = -1;
  private int myColumn = -1;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
  }

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, -1);
  }

  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    this(project, file, -1);
    myLine = line;
    myColumn = column;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  @Override
  public boolean canNavigate() {
    return myFile != null && myFile.isValid();
  }

  @Override
  public void navigate(boolean requestFocus) {
    FileEditorManager.getInstance(myProject).openTextEditor(this, requestFocus);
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
