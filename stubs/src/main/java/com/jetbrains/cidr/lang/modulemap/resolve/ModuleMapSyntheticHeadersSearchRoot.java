// Stand-in for the C-family engine: a headers search root made for one module map file that no configuration's
// folders hold (a package's system or C target); the module map cache reads that file.
package com.jetbrains.cidr.lang.modulemap.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot;

import java.io.File;

public final class ModuleMapSyntheticHeadersSearchRoot extends HeadersSearchRoot {
  private final File myModuleMapFile;

  public ModuleMapSyntheticHeadersSearchRoot(Project project, File moduleMapFile) {
    super(project, LocalFileSystem.getInstance().findFileByIoFile(moduleMapFile.getParentFile()), true);
    myModuleMapFile = moduleMapFile;
  }

  /** The module map file the root stands for. */
  public VirtualFile getModuleMapFile() {
    return LocalFileSystem.getInstance().findFileByIoFile(myModuleMapFile);
  }
}
