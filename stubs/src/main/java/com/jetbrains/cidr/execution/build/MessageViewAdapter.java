// Stand-in for the C-family engine: the build tool window's message tree as the build log fills it.
package com.jetbrains.cidr.execution.build;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public interface MessageViewAdapter {
  void addMessage(BuildMessage message, BuildMessage parentMessage, boolean groupByFiles);

  void closeSection(BuildMessage sectionMessage);

  void unfoldAllWarnings();

  void addMessage(int category, String group, String message, Navigatable navigatable);

  /** A message at a place in a file (line and column 0-based, -1 if unknown), grouped by its file; it opens the file there. */
  default void addMessage(int category, String message, String fileName, int line, int column, String fileString) {
    VirtualFile file = fileName == null ? null : LocalFileSystem.getInstance().findFileByPath(fileName);
    Project project = file == null ? null : ProjectLocator.getInstance().guessProjectForFile(file);
    addMessage(category, fileName, message, project == null ? new Navigatable() { } : new OpenFileDescriptor(project, file, line, column));
  }
}
