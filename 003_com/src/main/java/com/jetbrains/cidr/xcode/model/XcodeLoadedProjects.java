package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.XCLog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Xcode projects a project has loaded: the {@code .xcodeproj} folders of its base folder, read when the project
 * opens ({@link XcodeProjectLoadingActivity}).
 */
public final class XcodeLoadedProjects {
  @NotNull private final Project myProject;
  @NotNull private final List<PBXProjectFile> myProjects = new CopyOnWriteArrayList<>();

  public XcodeLoadedProjects(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static XcodeLoadedProjects getInstance(@NotNull Project project) {
    return project.getService(XcodeLoadedProjects.class);
  }

  /** The {@code .xcodeproj} folders directly in a folder, sorted by name. */
  @NotNull
  public static List<File> findProjectFiles(@NotNull File dir) {
    File[] found = dir.listFiles(f -> f.isDirectory() && f.getName().endsWith(".xcodeproj") && new File(f, PBXProjectFile.PBXPROJ).isFile());
    if (found == null) return Collections.emptyList();
    List<File> result = new ArrayList<>(Arrays.asList(found));
    result.sort(null);
    return result;
  }

  /** Reads every project of the base folder; a project that can't be read is logged and left out. */
  public void loadAll() {
    String basePath = myProject.getBasePath();
    if (basePath == null) return;
    myProjects.clear();
    for (File xcodeproj : findProjectFiles(new File(basePath))) {
      try {
        myProjects.add(PBXProjectFile.load(myProject, xcodeproj));
      }
      catch (IOException | RuntimeException e) {
        XCLog.LOG.warn("Cannot read Xcode project " + xcodeproj + ": " + e.getMessage());
      }
    }
  }

  @NotNull
  public List<PBXProjectFile> getAllProjects() {
    return Collections.unmodifiableList(myProjects);
  }

  @Nullable
  public PBXProjectFile findProject(@Nullable VirtualFile xcodeProjFile) {
    if (xcodeProjFile == null) return null;
    for (PBXProjectFile file : myProjects) {
      if (file.getXcodeProjFile().equals(xcodeProjFile)) return file;
    }
    return null;
  }

  @NotNull
  public List<PBXTarget> getTargets() {
    List<PBXTarget> result = new ArrayList<>();
    for (PBXProjectFile file : myProjects) result.addAll(file.getTargets());
    return result;
  }

  /** The target with this name in any loaded project. */
  @Nullable
  public PBXTarget findTarget(@NotNull String name) {
    for (PBXProjectFile file : myProjects) {
      PBXTarget target = file.findTarget(name);
      if (target != null) return target;
    }
    return null;
  }
}
