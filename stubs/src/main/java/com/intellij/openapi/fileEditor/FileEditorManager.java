// Stand-in for the IDE platform: the files open in editors (the host opens none).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManager {
  private final Project myProject;

  protected FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return new FileEditorManager(project);
  }

  public Project getProject() {
    return myProject;
  }

  /** Opens the file in a text editor; the host shows no editors, so there is none. */
  public com.intellij.openapi.editor.Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    return null;
  }

  /** Opens the file in its editors; the host shows no editors, so there are none. */
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    return new FileEditor[0];
  }
}
