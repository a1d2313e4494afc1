package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * An Xcode project file: the {@code project.pbxproj} inside a {@code .xcodeproj} folder, with the folder its paths
 * are relative to (the one holding the {@code .xcodeproj}).
 */
public class PBXProjectFile {
  @NotNull private final Project myProject;
  @NotNull private final VirtualFile myBaseDir;
  @NotNull private final VirtualFile myPbxprojFile;

  public PBXProjectFile(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull VirtualFile pbxprojFile) {
    myProject = project;
    myBaseDir = baseDir;
    myPbxprojFile = pbxprojFile;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /** The folder that holds the {@code .xcodeproj}; relative paths of the project start here. */
  @NotNull
  public VirtualFile getBaseDir() {
    return myBaseDir;
  }

  /** The {@code project.pbxproj} file. */
  @NotNull
  public VirtualFile getFile() {
    return myPbxprojFile;
  }

  /** The {@code .xcodeproj} folder. */
  @NotNull
  public VirtualFile getXcodeProjFile() {
    VirtualFile parent = myPbxprojFile.getParent();
    return parent == null ? myPbxprojFile : parent;
  }

  /** The project's name: the {@code .xcodeproj} folder's name without the extension. */
  @NotNull
  public String getName() {
    return getXcodeProjFile().getNameWithoutExtension();
  }

  @NotNull
  public String getPath() {
    return myPbxprojFile.getPath();
  }

  /** The text of a project data file (pbxproj, xcworkspacedata). */
  @NotNull
  public static CharSequence loadFile(@NotNull VirtualFile file) throws IOException {
    try {
      return LoadTextUtil.loadText(file);
    }
    catch (UncheckedIOException e) {
      throw e.getCause();
    }
  }

  @Override
  public String toString() {
    return "PBXProjectFile " + getPath();
  }
}
