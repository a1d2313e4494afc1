/*
 * Fills an OCRootsSynchronizer.RootsInfo for an Xcode project while read access is held. Watch
 * roots come from the project or workspace file, the build dirs and Swift include paths. Content
 * roots and source files come from each project's references. Build and derived-source dirs come
 * from every resolve configuration. Explicit source, library and exclude folders come from the
 * root configuration. Every step only adds to the info's collections. Registered
 * XcodeRootsInfoPostProcessor extensions run last, so they see the fully filled info.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.project.ProjectKt;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FileCollectionFactory;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.project.CidrRootConfiguration;
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.PathListEntry;
import com.jetbrains.swift.bridging.SwiftBridgingUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

final class XcodeRootsCollector {
  private final XcodeMetaData metadata;
  private final OCRootsSynchronizer.RootsInfo info;

  XcodeRootsCollector(@NotNull XcodeMetaData metadata, @NotNull OCRootsSynchronizer.RootsInfo info) {
    this.metadata = metadata;
    this.info = info;
  }

  @RequiresReadLock
  void fillRoots() {
    // Checked at runtime as well, since the project model reads below need read access.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    String path = metadata.getProjectOrWorkspaceFilePath();
    if (path != null) info.watchRoots.add(new File(path));

    info.watchRoots.addAll(metadata.getProjectBuildDirs());

    fillContentRoots();
    fillResolveRoots();

    CidrRootConfiguration configuration = CidrRootConfiguration.getInstance(metadata.getProject());
    info.explicitSourceFolders.addAll(configuration.getSourceRoots());
    info.explicitLibraryRoots.addAll(configuration.getLibraryRoots());
    info.explicitExcludeFolders.addAll(configuration.getExcludeRoots());
    fillSwiftIncludePaths();
    // Post-processors run after every other step, so they can adjust the complete info.
    XcodeRootsInfoPostProcessor.EP_NAME.getExtensionList().forEach(it -> it.postProcess(metadata.getProject(), info));
  }

  private void fillContentRoots() {
    List<PBXProjectFile> projects = metadata.getAllProjects();

    XCWorkspaceFile workspaceFile = metadata.getWorkspaceFile();
    if (workspaceFile != null) {
      ContainerUtil.addAllNotNull(info.contentRoots, VfsUtilCore.virtualToIoFile(workspaceFile.getXCWorkspaceFile()));
    }

    // For directory-based projects, both the settings store directory and its parent directory
    // become content roots.
    if (ProjectKt.isDirectoryBased(metadata.getProject())) {
      Path file = ProjectKt.getStateStore(metadata.getProject()).getDirectoryStorePath();
      if (file != null) {
        info.contentRoots.add(file.toFile());
        info.contentRoots.add(file.getParent().toFile());
      }
    }

    for (PBXProjectFile each : projects) {
      ContainerUtil.addAllNotNull(info.contentRoots, VfsUtilCore.virtualToIoFile(each.getBaseDir()));
      ContainerUtil.addAllNotNull(info.contentRoots, VfsUtilCore.virtualToIoFile(each.getXcodeProjFile()));

      // Copied into a mutable set because flattenRedundantGroups removes groups from it before the
      // loop below reads it.
      Set<PBXReference> references = new HashSet<>(each.getAllReferences());
      if (isDevPodsProject(each)) {
        // Dev pods can have a very long redundant chains of groups.
        // Flatten the chain removing all the redundancy by excluding the tops of the chain from the project tree and adding substituting roots.
        // All the references using this minimal part of the group chain will be properly added
        // and the project tree visitor won't have to visit the redundant parts of the tree.
        Set<File> substitutingPaths = flattenRedundantGroups(references);
        info.contentRoots.addAll(substitutingPaths);
      }

      for (PBXReference ref : references) {
        if (ref.isProductReference()) continue;

        final String path = ref.resolvePath();
        // Framework wrappers are never content roots. A resolved path is used only if it is
        // absolute, and only physical non-directory file references also count as source files.
        if (path != null && isContentFile(ref)) {
          File file = new File(path);
          if (file.isAbsolute()) {
            info.contentRoots.add(file);
            if (isSourceFile(ref)) {
              info.sourceFiles.add(file);
            }
          }
        }
      }
    }

    XCWorkspaceFile file = metadata.getWorkspaceFile();
    if (file != null) {
      for (XCWorkspaceItem workspaceItem : file.getRootItems()) {
        // Projects are already covered by the loop above; other root items of the workspace are
        // added as content roots directly.
        if (workspaceItem.isProject()) continue;
        info.contentRoots.add(workspaceItem.getFile());
      }
    }
  }

  /**
   * Flattening applies only if the registry flag is off, the project is named "Pods" and it holds
   * a group named "Development Pods".
   */
  private static boolean isDevPodsProject(@NotNull PBXProjectFile projectFile) {
    if (Registry.is("appcode.disable.devpods.references.flattening", false)) {
      return false;
    }
    if (!projectFile.getName().equals("Pods")) {
      return false;
    }
    return ContainerUtil.exists(projectFile.getAllReferences(),
                                ref -> (ref instanceof PBXGroup) && "Development Pods".equals(ref.getName()));
  }

  /**
   * For each group-relative group whose parent has exactly one child, the group is kept and the
   * loop climbs while each ancestor has one child, dropping those ancestors. For a chain A > B >
   * C, where A and B each have one child, C remains and A, B and C all leave references. If B was
   * visited first, the climb from C drops it again. Only absolute resolved paths of the kept
   * groups are returned as substitute roots.
   */
  private static @NotNull Set<File> flattenRedundantGroups(@NotNull Set<PBXReference> references) {
    Set<PBXGroup> groupsToFlatten = new HashSet<>();
    Set<PBXReference> referencesToRemove = new HashSet<>();
    for (PBXReference ref : references) {
      if ((ref instanceof PBXGroup) && "<group>".equals(ref.getSourceTree()) && !referencesToRemove.contains(ref)) {
        PBXGroup parent = ref.getParent();
        if (parent == null || parent.getChildren().size() != 1) {
          continue;
        }

        groupsToFlatten.add((PBXGroup)ref);
        referencesToRemove.add(ref);

        while (parent != null && parent.getChildren().size() == 1) {
          groupsToFlatten.remove(parent);
          referencesToRemove.add(parent);
          parent = parent.getParent();
        }
      }
    }
    // Removed so the content-root loop neither adds these groups nor visits their redundant chain.
    references.removeAll(referencesToRemove);

    Set<File> files = groupsToFlatten.stream()
      .map(g -> g.resolvePath())
      .filter(p -> p != null)
      .map(p -> new File(p))
      .filter(f -> f.isAbsolute())
      .collect(Collectors.toSet());
    return files;
  }

  private void fillResolveRoots() {
    // Canonical, so different spellings of one file count once. It is cleared per build
    // configuration, so the same directory may be added again for each configuration.
    Set<File> seenFiles = FileCollectionFactory.createCanonicalFileSet();
    for (final XCBuildConfiguration buildConfig : metadata.getBuildConfigurations()) {
      seenFiles.clear();
      for (final OCResolveConfiguration config : metadata.getAllResolveConfigurations(buildConfig)) {
        XCBuildSettings buildSettings = metadata.getBuildSettings(config);
        if (buildSettings != null) {
          // Both the normal settings and the prebuild settings contribute their OBJROOT and
          // SYMROOT.
          fillBuildDir(buildSettings, "OBJROOT", info, seenFiles);
          fillBuildDir(buildSettings.forPrebuild(), "OBJROOT", info, seenFiles);
          fillBuildDir(buildSettings, "SYMROOT", info, seenFiles);
          fillBuildDir(buildSettings.forPrebuild(), "SYMROOT", info, seenFiles);

          info.generatedSourceFiles.addAll(buildSettings.getDerivedSourcesDirs());

          String interfaceHeaderName = SwiftBridgingUtil.getSwiftInterfaceHeaderName(config);
          // Without a Swift interface header, only the exclusion is skipped; build dirs and
          // derived sources were already added.
          if (interfaceHeaderName == null) continue;

          // The generated interface header inside the derived files dir is excluded, at most once
          // per build configuration.
          File excludedInterfaceHeader = new File(buildSettings.getDerivedFilesDir(), interfaceHeaderName);
          if (seenFiles.add(excludedInterfaceHeader)) {
            info.explicitExcludeFolders.add(excludedInterfaceHeader);
          }
        }
      }
    }
  }

  private static void fillBuildDir(@NotNull BuildSettingsProvider buildSettings,
                                   @NotNull String settingName,
                                   @NotNull OCRootsSynchronizer.RootsInfo info,
                                   @NotNull Set<File> seenFiles) {
    // getAbsoluteFile resolves a relative setting against the process working directory.
    File file = buildSettings.getBuildSetting(settingName).getAbsoluteFile();
    if (seenFiles.add(file)) {
      info.additionalBuildDirs.add(file);
    }
  }

  /**
   * True for every reference except a framework wrapper that is not a physical, non-directory file
   * reference.
   */
  static boolean shouldUpdateRootsFor(@NotNull PBXReference ref) {
    return isContentFile(ref) || isSourceFile(ref);
  }

  private static boolean isSourceFile(@NotNull PBXReference ref) {
    return (ref instanceof PBXFileReference) && ref.isPhysical() && !ref.isDirectoryRef();
  }

  private static boolean isContentFile(@NotNull PBXReference ref) {
    AppleFileType type = ref.getFileType();
    // A reference with no known file type still counts as content.
    return type == null || !type.isFrameworkWrapper();
  }

  /**
   * Each SWIFT_INCLUDE_PATHS entry of every resolve configuration is only watched, not added as a
   * content root.
   */
  private void fillSwiftIncludePaths() {
    for (XCResolveConfiguration configuration : metadata.getXCResolveConfigurations()) {
      List<PathListEntry> entries = configuration.getBuildSettings().getBuildSetting("SWIFT_INCLUDE_PATHS").getPathList();
      for (PathListEntry entry : entries) {
        info.watchRoots.add(entry.getFile());
      }
    }
  }
}
