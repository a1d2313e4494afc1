// Stand-in for the C-family engine: keeps a project's content, source, library and exclude roots in line with its workspaces.
package com.jetbrains.cidr.project.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class OCRootsSynchronizer {
  private static final Map<Project, OCRootsSynchronizer> ourInstances = new ConcurrentHashMap<>();

  private final Project myProject;
  private volatile RootsInfo myRoots = new RootsInfo();
  private volatile String myLegacyClasspathStorage;

  private OCRootsSynchronizer(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull OCRootsSynchronizer getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, OCRootsSynchronizer::new);
  }

  /** The roots a workspace collected, made the project's roots. */
  public void setRoots(@NotNull RootsInfo roots) {
    myRoots = roots;
  }

  public @NotNull RootsInfo getRoots() {
    return myRoots;
  }

  public void installLegacyClasspathStorage(@NotNull String name) {
    myLegacyClasspathStorage = name;
  }

  public @Nullable String getLegacyClasspathStorage() {
    return myLegacyClasspathStorage;
  }

  /** Whether the file lies under one of the project's content roots. */
  public boolean isFromCidrModule(@Nullable VirtualFile file) {
    if (file == null) return false;
    File ioFile = new File(file.getPath());
    for (File root : myRoots.contentRoots) {
      if (isUnder(root, ioFile)) return true;
    }
    return false;
  }

  /** Whether the module is the one the C-family workspace keeps (its content roots are the project's). */
  public boolean isCidrModule(@NotNull com.intellij.openapi.module.Module module) {
    return true;
  }

  /** The files that lie under none of the roots. */
  public static @NotNull Set<File> collectFilesNotUnder(@NotNull Collection<? extends File> roots, @NotNull Collection<? extends File> files) {
    Set<File> result = new LinkedHashSet<>();
    for (File file : files) {
      boolean under = false;
      for (File root : roots) {
        if (root != null && isUnder(root, file)) {
          under = true;
          break;
        }
      }
      if (!under) result.add(file);
    }
    return result;
  }

  /** Whether the file is the root or lies below it. */
  public static boolean isUnder(@NotNull File root, @NotNull File file) {
    String rootPath = root.getAbsoluteFile().toPath().normalize().toString();
    String path = file.getAbsoluteFile().toPath().normalize().toString();
    return path.equals(rootPath) || path.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator);
  }

  /** The roots of a workspace: what the project shows, compiles, watches and leaves out. */
  public static class RootsInfo {
    public final Set<File> contentRoots = new LinkedHashSet<>();
    public final Set<File> sourceFiles = new LinkedHashSet<>();
    public final Set<File> generatedSourceFiles = new LinkedHashSet<>();
    public final Set<File> watchRoots = new LinkedHashSet<>();
    public final Set<File> additionalBuildDirs = new LinkedHashSet<>();
    public final Set<File> explicitSourceFolders = new LinkedHashSet<>();
    public final Set<File> explicitLibraryRoots = new LinkedHashSet<>();
    public final Set<File> explicitExcludeFolders = new LinkedHashSet<>();

    @Override
    public String toString() {
      return "content " + contentRoots + ", sources " + sourceFiles.size() + ", excluded " + explicitExcludeFolders;
    }
  }
}
