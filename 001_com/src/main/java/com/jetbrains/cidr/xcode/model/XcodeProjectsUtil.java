/*
 * Static helpers that find Xcode projects loaded in open IDE projects and answer queries about
 * them by project URL: files of given types, target ids and names, and the project's name and
 * folder. They also build the parts of a derived-data folder name. Lookups by URL go through
 * findOpenProjectByUrl, which scans getOpenXCodeProjects and returns the first exact match of
 * getXCodeURL. Each public query holds the read-action lock and releases it in finally; the
 * helpers it calls take the lock again, nested. Unknown or null URLs give null or an empty list
 * instead of an error.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectsUtil {
  private XcodeProjectsUtil() {
  }

  /**
   * The project name as it appears in a derived-data folder name: spaces become underscores.
   */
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
      // UTF-8 is fixed so the hash does not depend on the platform charset. MD5 is a standard JDK
      // algorithm, so its absence is reported as an illegal state.
      digest = MessageDigest.getInstance("MD5").digest(projectPath.getBytes(StandardCharsets.UTF_8));
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    char[] result = new char[28];
    for (int half = 0; half < 2; half++) {
      long value = 0;
      // Masking with 0xFF stops sign extension, so a byte of -1 adds 255 rather than setting all
      // the high bits.
      for (int i = 0; i < 8; i++) value = (value << 8) | (digest[half * 8 + i] & 0xFF);
      // Letters are filled from the right, and unused leading places stay 'a'; a value of 27 ends
      // in "bb". Unsigned arithmetic is needed because a half can set the top bit. Since 26^14 is
      // about 6.45e19, above 2^64, 14 letters hold any half.
      for (int i = 13; i >= 0; i--) {
        result[half * 14 + i] = (char)('a' + Long.remainderUnsigned(value, 26));
        value = Long.divideUnsigned(value, 26);
      }
    }
    return new String(result);
  }

  /**
   * Returns the resolved paths of references whose type is allowed and whose file exists and is
   * not a directory. A path can appear more than once if several references resolve to it. An
   * unknown URL gives an empty list.
   */
  public static List<String> filesOfTypesInProject(List<String> allowedTypes, String projectUrl) {
    AccessToken accessToken = ApplicationManager.getApplication().acquireReadActionLock();

    try {
      List<String> result = new ArrayList();
      Pair<Project, PBXProjectFile> pair = findOpenProjectByUrl(projectUrl);
      if (pair != null) {
        for (PBXReference ref : pair.second.getAllReferences()) {
          if (matchesFileType(ref, allowedTypes)) {
            // The returned string is the reference's resolved path, not the found file's path.
            String resolvedPath = ref.resolvePath();
            VirtualFile file = ref.findFile();
            if (file != null && !file.isDirectory()) {
              result.add(resolvedPath);
            }
          }
        }
      }

      return result;
    } finally {
      accessToken.finish();
    }
  }

  /**
   * A null list allows every type, an empty list allows none, and a reference with no type id
   * never matches a listed type.
   */
  private static boolean matchesFileType(PBXReference ref, List<String> allowedTypes) {
    if (allowedTypes == null) {
      return true;
    } else {
      for (String type : allowedTypes) {
        String fileTypeId = ref.getFileTypeId();
        if (fileTypeId != null && fileTypeId.equals(type)) {
          return true;
        }
      }

      return false;
    }
  }

  @Nullable
  private static Pair<Project, PBXProjectFile> findOpenProjectByUrl(@Nullable String xCodeURL) {
    if (xCodeURL == null) {
      return null;
    } else {
      AccessToken accessToken = ApplicationManager.getApplication().acquireReadActionLock();

      try {
        for (Pair<Project, Collection<PBXProjectFile>> pair : getOpenXCodeProjects()) {
          for (PBXProjectFile file : pair.second) {
            // Open IDE projects are scanned in order and the first project file with this exact
            // URL wins; no normalising is done.
            if (file.getXCodeURL().equals(xCodeURL)) {
              return Pair.create(pair.first, file);
            }
          }
        }

        return null;
      } finally {
        accessToken.finish();
      }
    }
  }

  @Nullable
  public static String getNameOfTarget(String targetId, String projectUrl) {
    AccessToken accessToken = ApplicationManager.getApplication().acquireReadActionLock();

    try {
      PBXProjectFile project = findProjectFile(projectUrl);
      if (project == null) {
        return null;
      }

      // Targets are matched by the string form of their id, and the first match's name is
      // returned.
      for (PBXTarget target : project.getTargets(null)) {
        if (target.getId().asString().equals(targetId)) {
          return target.getName();
        }
      }

      return null;
    } finally {
      accessToken.finish();
    }
  }

  @NotNull
  public static List<String> getTargetsInProject(String projectUrl) {
    AccessToken accessToken = ApplicationManager.getApplication().acquireReadActionLock();

    try {
      List<String> result = new ArrayList();
      PBXProjectFile project = findProjectFile(projectUrl);
      if (project != null) {
        for (PBXTarget target : project.getTargets(null)) {
          result.add(target.getId().asString());
        }
      }

      return result;
    } finally {
      accessToken.finish();
    }
  }

  @Nullable
  public static String nameOfProject(String projectUrl) {
    AccessToken accessToken = ApplicationManager.getApplication().acquireReadActionLock();

    try {
      PBXProjectFile project = findProjectFile(projectUrl);
      if (project != null) {
        return project.getXcodeProjFile().getName();
      }

      return null;
    } finally {
      accessToken.finish();
    }
  }

  @Nullable
  public static String pathOfProject(String projectUrl) {
    AccessToken accessToken = ApplicationManager.getApplication().acquireReadActionLock();

    try {
      PBXProjectFile project = findProjectFile(projectUrl);
      if (project == null) {
        return null;
      }

      return project.getPBXProjFile().getParent().getPath();
    } finally {
      accessToken.finish();
    }
  }

  @Nullable
  private static PBXProjectFile findProjectFile(@Nullable String projectUrl) {
    Pair<Project, PBXProjectFile> maybe = findOpenProjectByUrl(projectUrl);
    return maybe != null ? maybe.second : null;
  }

  @NotNull
  public static List<Pair<Project, Collection<PBXProjectFile>>> getOpenXCodeProjects() {
    AccessToken lock = ApplicationManager.getApplication().acquireReadActionLock();

    try {
      List<Pair<Project, Collection<PBXProjectFile>>> result = new ArrayList();
      // Disposed projects are skipped, and projects with no Xcode model or no project files are
      // left out of the result.
      for (Project project : ProjectManager.getInstance().getOpenProjects()) {
        // Only projects whose Xcode model was created are asked; none is created here.
        XcodeMetaData metaData = project.isDisposed() ? null : XcodeMetaData.getInstanceIfCreated(project);
        Collection<PBXProjectFile> files = metaData == null ? Collections.<PBXProjectFile>emptyList() : metaData.getAllProjects();
        if (!files.isEmpty()) {
          result.add(Pair.create(project, files));
        }
      }

      return result;
    } finally {
      lock.finish();
    }
  }

  @NotNull
  public static List<PBXProjectFile> getOpenXCodeProjectsContainingFile(String path) {
    AccessToken lock = ApplicationManager.getApplication().acquireReadActionLock();

    try {
      List<PBXProjectFile> result = new ArrayList();
      for (Pair<Project, Collection<PBXProjectFile>> projectProjects : getOpenXCodeProjects()) {
        for (PBXProjectFile project : projectProjects.second) {
          boolean contains = false;
          for (PBXReference ref : project.getAllReferences()) {
            if (path.equals(ref.resolvePath())) {
              contains = true;
              break;
            }
          }

          if (contains) {
            result.add(project);
          }
        }
      }

      return result;
    } finally {
      lock.finish();
    }
  }
}
