/*
 * Supplies extra roots for indexing: none at application level, and for each project the union of
 * the workspace's project files and all its library files, gathered inside a read action.
 */
package com.jetbrains.objc.workspace;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.HashSet;
import com.intellij.util.indexing.IndexableSetContributor;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceManager;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCIndexedRootsProvider extends IndexableSetContributor {

  @Override
  public Set<VirtualFile> getAdditionalRootsToIndex() {
    // No application-wide roots are added; only project-specific roots are contributed.
    return EMPTY_FILE_SET;
  }

  @Override
  @NotNull
  public Set<VirtualFile> getAdditionalProjectRootsToIndex(@Nullable final Project project) {
    // Without a project there is no workspace to query, so the base implementation decides the
    // result.
    if (project == null) {
      return super.getAdditionalProjectRootsToIndex(project);
    }
    // The workspace is read inside a read action, and the computed set is returned directly.
    return ApplicationManager.getApplication().runReadAction(new Computable<Set<VirtualFile>>() {
      @Override
      public Set<VirtualFile> compute() {
        final OCWorkspace workspace = OCWorkspaceManager.getWorkspace(project);
        final Collection<? extends VirtualFile> projectFiles = workspace.getProjectFiles();
        final Collection<? extends VirtualFile> libraryFiles = workspace.getAllLibraryFiles();
        // Presized for both collections; a file listed in both appears once because the result is
        // a set.
        final HashSet<VirtualFile> result = new HashSet<VirtualFile>(projectFiles.size() + libraryFiles.size());
        result.addAll(projectFiles);
        result.addAll(libraryFiles);
        return result;
      }
    });
  }
}
