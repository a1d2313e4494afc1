// Stand-in for the C-family engine: the root file and the active resolve configuration of a file.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

@Service
public final class OCResolveRootAndConfigurationCache {
  private final Project myProject;

  public OCResolveRootAndConfigurationCache(Project project) {
    myProject = project;
  }

  public static OCResolveRootAndConfigurationCache getInstance(Project project) {
    return project.getService(OCResolveRootAndConfigurationCache.class);
  }

  /** A source file is its own root; its configuration is the active one. */
  public ResolveRootAndConfiguration getResolveRootAndActiveConfiguration(VirtualFile file) {
    return new ResolveRootAndConfiguration(file, OCFileActiveConfigurationCache.getActiveConfiguration(file, myProject));
  }

  /** The file's root and active configuration; null when none is known yet (never here: a file is its own root). */
  public OCResolveRootAndConfiguration getResolveRootAndActiveConfigurationSafe(VirtualFile file) {
    return new OCResolveRootAndConfiguration(OCFileActiveConfigurationCache.getActiveConfiguration(file, myProject), null, file);
  }

  public static final class ResolveRootAndConfiguration {
    private final VirtualFile myRootFile;
    private final OCResolveConfiguration myConfiguration;

    public ResolveRootAndConfiguration(VirtualFile rootFile, OCResolveConfiguration configuration) {
      myRootFile = rootFile;
      myConfiguration = configuration;
    }

    public VirtualFile getRootFile() {
      return myRootFile;
    }

    public OCResolveConfiguration getConfiguration() {
      return myConfiguration;
    }
  }
}
