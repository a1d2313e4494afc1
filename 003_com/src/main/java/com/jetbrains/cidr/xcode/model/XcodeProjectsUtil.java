package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Lookups over the Xcode projects of every open project, by project URL, and Xcode's derived-data folder names. */
public final class XcodeProjectsUtil {
  private XcodeProjectsUtil() {
  }

  /** The project name as it appears in a derived-data folder name: spaces become underscores. */
  @NotNull
  public static String getEscapedProjectName(@NotNull String projectName) {
    return projectName.replace(' ', '_');
  }

  /**
   * The 28-letter hash Xcode appends to a project's derived-data folder name: the MD5 digest of the project's path,
   * each half read as a big-endian number and written in base 26 with the letters a-z (14 letters a half).
   */
  @NotNull
  public static String getUniqueProjectHash(@NotNull String projectPath) {
    byte[] digest;
    try {
      digest = MessageDigest.getInstance("MD5").digest(projectPath.getBytes(StandardCharsets.UTF_8));
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    char[] result = new char[28];
    for (int half = 0; half < 2; half++) {
      long value = 0;
      for (int i = 0; i < 8; i++) value = (value << 8) | (digest[half * 8 + i] & 0xFF);
      for (int i = 13; i >= 0; i--) {
        result[half * 14 + i] = (char)('a' + Long.remainderUnsigned(value, 26));
        value = Long.divideUnsigned(value, 26);
      }
    }
    return new String(result);
  }

  /** The paths of the files of a project whose Xcode file type is one of these (all for null); folders are left out. */
  @NotNull
  public static List<String> filesOfTypesInProject(@Nullable List<String> allowedTypes, @Nullable String projectUrl) {
    List<String> result = new ArrayList<>();
    PBXProjectFile project = findProjectFile(projectUrl);
    if (project == null) return result;
    for (PBXReference ref : project.getAllReferences()) {
      if (allowedTypes != null && !allowedTypes.contains(ref.getFileTypeId())) continue;
      VirtualFile file = ref.findFile();
      if (file != null && !file.isDirectory()) result.add(ref.resolvePath());
    }
    return result;
  }

  @Nullable
  public static String getNameOfTarget(@Nullable String targetId, @Nullable String projectUrl) {
    PBXProjectFile project = findProjectFile(projectUrl);
    if (project == null || targetId == null) return null;
    for (PBXTarget target : project.getTargets()) {
      if (target.getId() != null && targetId.equals(target.getId().asString())) return target.getName();
    }
    return null;
  }

  @NotNull
  public static List<String> getTargetsInProject(@Nullable String projectUrl) {
    List<String> result = new ArrayList<>();
    PBXProjectFile project = findProjectFile(projectUrl);
    if (project != null) {
      for (PBXTarget target : project.getTargets()) result.add(target.getName());
    }
    return result;
  }

  @Nullable
  public static String nameOfProject(@Nullable String projectUrl) {
    PBXProjectFile project = findProjectFile(projectUrl);
    return project == null ? null : project.getName();
  }

  @Nullable
  public static String pathOfProject(@Nullable String projectUrl) {
    PBXProjectFile project = findProjectFile(projectUrl);
    return project == null ? null : project.getXcodeProjFile().getPath();
  }

  @Nullable
  private static PBXProjectFile findProjectFile(@Nullable String projectUrl) {
    if (projectUrl == null) return null;
    for (Pair<Project, Collection<PBXProjectFile>> pair : getOpenXCodeProjects()) {
      for (PBXProjectFile file : pair.second) {
        if (file.getXCodeURL().equals(projectUrl)) return file;
      }
    }
    return null;
  }

  /** Each open project with the Xcode projects it has loaded. */
  @NotNull
  public static List<Pair<Project, Collection<PBXProjectFile>>> getOpenXCodeProjects() {
    List<Pair<Project, Collection<PBXProjectFile>>> result = new ArrayList<>();
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      if (project.isDisposed()) continue;
      XcodeMetaData metaData = XcodeMetaData.getInstanceIfCreated(project);
      Collection<PBXProjectFile> files = metaData == null ? Collections.emptyList() : metaData.getAllProjects();
      if (!files.isEmpty()) result.add(Pair.create(project, files));
    }
    return result;
  }

  /** The loaded Xcode projects that have a reference to the file at this path. */
  @NotNull
  public static List<PBXProjectFile> getOpenXCodeProjectsContainingFile(@NotNull String path) {
    List<PBXProjectFile> result = new ArrayList<>();
    for (Pair<Project, Collection<PBXProjectFile>> pair : getOpenXCodeProjects()) {
      for (PBXProjectFile project : pair.second) {
        for (PBXReference ref : project.getAllReferences()) {
          if (path.equals(ref.resolvePath())) {
            result.add(project);
            break;
          }
        }
      }
    }
    return result;
  }
}
