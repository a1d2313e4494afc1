/*
 * Decides which directories count as default version-control roots. The set holds the base
 * directory and project file of each project in XcodeMetaData, the workspace file if one exists,
 * and the directory-based settings folder. getProjectRoots rebuilds this set under a read action
 * on every call. The other methods all iterate over that set: mapping roots to a named VCS,
 * finding the root that holds a file, and marking roots dirty. The only stored state is the
 * project and the base directory captured at construction.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.FilterDescendantVirtualFiles;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsRoot;
import com.intellij.openapi.vcs.changes.DirtBuilder;
import com.intellij.openapi.vcs.changes.VcsGuess;
import com.intellij.openapi.vcs.impl.DefaultVcsRootPolicy;
import com.intellij.openapi.vcs.impl.projectlevelman.NewMappings;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCDefaultVcsRootPolicy extends DefaultVcsRootPolicy {
  private final Project project;
  private final VirtualFile baseDir;

  public OCDefaultVcsRootPolicy(Project project) {
    this.project = project;
    // Captured once and may be null; getProjectRoots checks for null before looking for the
    // settings folder.
    baseDir = project.getBaseDir();
  }

  public void addDefaultVcsRoots(NewMappings mappingList, @NotNull String vcsName, List<VirtualFile> result) {
    // Rejects a null vcsName with IllegalArgumentException before any work is done.
    if (vcsName == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "vcsName",
                                                       "com/jetbrains/cidr/OCDefaultVcsRootPolicy", "addDefaultVcsRoots"));
    }

    final Set<VirtualFile> projectRoots = getProjectRoots();
    final ProjectLevelVcsManager plVcsManager = ProjectLevelVcsManager.getInstance(project);
    for (VirtualFile file : projectRoots) {
      AbstractVcs vcsFor = plVcsManager.getVcsFor(file);
      // Only roots whose detected VCS has exactly this name are appended. The result list is added
      // to and never cleared.
      if (vcsFor != null && vcsName.equals(vcsFor.getName())) {
        result.add(file);
      }
    }
  }

  public boolean matchesDefaultMapping(final VirtualFile file, final Object matchContext) {
    // The match context is ignored: a file matches when it lies inside any project root.
    return getVcsRootFor(file) != null;
  }

  public Object getMatchContext(final VirtualFile file) {
    return null;
  }

  public VirtualFile getVcsRootFor(final VirtualFile file) {
    for (VirtualFile root : getProjectRoots()) {
      // The ancestry test is non-strict, so a root matches itself. The first matching root in set
      // iteration order is returned.
      if (VfsUtil.isAncestor(root, file, false)) {
        return root;
      }
    }
    return null;
  }

  public void markDefaultRootsDirty(final DirtBuilder dirtBuilder, final VcsGuess vcsGuess) {
    for (VirtualFile file : getProjectRoots()) {
      // Only roots for which the guess yields a VCS are marked, and each one is marked
      // recursively.
      final AbstractVcs overriddenVcs = vcsGuess.getVcsForDirty(file);
      if (overriddenVcs != null) {
        dirtBuilder.addDirtyDirRecursively(new VcsRoot(overriddenVcs, file));
      }
    }
  }

  public Set<VirtualFile> getProjectRoots() {
    return new ReadAction<Set<VirtualFile>>() {
      protected void run(final Result<Set<VirtualFile>> result) throws Throwable {
        final XcodeMetaData xcodeMetaData = XcodeMetaData.getInstance(project);
        Collection<PBXProjectFile> xcodeProjects = xcodeMetaData.getAllProjects();
        List<VirtualFile> roots = new ArrayList<VirtualFile>();
        for (PBXProjectFile xcodeProject : xcodeProjects) {
          roots.add(xcodeProject.getBaseDir());
          // Each project contributes two entries: its base directory and its project file.
          roots.add(xcodeProject.getXcodeProjFile());
        }

        XCWorkspaceFile workspaceFile = xcodeMetaData.getWorkspaceFile();
        if (workspaceFile != null) {
          roots.add(workspaceFile.getXCWorkspaceFile());
        }

        // The cast assumes the Project is a ProjectEx. The settings folder becomes a root only
        // under directory-based storage.
        final StorageScheme scheme = ((ProjectEx)project).getStateStore().getStorageScheme();
        if (StorageScheme.DIRECTORY_BASED.equals(scheme) && baseDir != null) {
          final VirtualFile dirStorage = baseDir.findChild(Project.DIRECTORY_STORE_FOLDER);
          if (dirStorage != null && dirStorage.isValid() && dirStorage.isDirectory()) {
            roots.add(dirStorage);
          }
        }
        FilterDescendantVirtualFiles.filter(roots);
        // Copying into a HashSet drops duplicates, for example when two projects share one base
        // directory.
        result.setResult(new HashSet<VirtualFile>(roots));
      }
    }.execute().getResultObject();
  }

  @Override
  public String getProjectConfigurationMessage(Project project) {
    StringBuilder message = new StringBuilder();
    message.append("All project folders");
    final StorageScheme scheme = ((ProjectEx)project).getStateStore().getStorageScheme();
    // Uses the same storage-scheme test as getProjectRoots to decide whether to mention the .idea
    // contents.
    if (StorageScheme.DIRECTORY_BASED.equals(scheme)) {
      message.append(" and .idea directory contents");
    }
    return message.toString();
  }
}
