/*
 * Exposes the header files of an Xcode project as a headers root anchored at the project or
 * workspace file. The main constructor keeps only non-directory files with header-type names and
 * uses the USER search-path kind. The copying constructor reuses the same header list and switches
 * to SYSTEM kind when legacyUserAsLibrary is set.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.OCFileTypeHelpers;
import com.jetbrains.cidr.lang.workspace.headerRoots.CustomHeadersRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ProjectHeadersRoot extends CustomHeadersRoot {
  public ProjectHeadersRoot(@NotNull PBXProjectFile xcodeProject) {
    super(xcodeProject.getProject(),
          XcodeMetaData.getInstance(xcodeProject.getProject()).getProjectOrWorkspaceFile(),
          ContainerUtil.filter(new ArrayList<>(xcodeProject.getFiles()),
                               file -> !file.isDirectory() && OCFileTypeHelpers.isHeaderFile(file.getName())),
          HeadersSearchPath.Kind.USER);
  }

  public ProjectHeadersRoot(@NotNull ProjectHeadersRoot root, boolean legacyUserAsLibrary) {
    super(root.getProject(), root.getVirtualFile(), root.myHeaders,
          legacyUserAsLibrary ? HeadersSearchPath.Kind.SYSTEM : HeadersSearchPath.Kind.USER);
  }

  @Override
  public @Nls @NotNull String getPresentableName() {
    return AppCodeBundle.message("header.search.root.project");
  }
}
