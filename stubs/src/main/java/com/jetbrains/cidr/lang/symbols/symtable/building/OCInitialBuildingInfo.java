// Stand-in for the C-family engine: the data shared by the steps of one symbol building run.
package com.jetbrains.cidr.lang.symbols.symtable.building;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public class OCInitialBuildingInfo extends UserDataHolderBase {
  private final Project myProject;
  private final OCSymbolTablesBuildingMode myMode;
  private volatile Collection<VirtualFile> myAllFiles;
  private volatile String myLocationHash;

  public OCInitialBuildingInfo(Project project, OCSymbolTablesBuildingMode mode) {
    myProject = project;
    myMode = mode;
  }

  public Project getProject() {
    return myProject;
  }

  public OCSymbolTablesBuildingMode getMode() {
    return myMode;
  }

  /** The files of the project whose tables are built; null until the file collecting step ran. */
  public Collection<VirtualFile> getAllFiles() {
    return myAllFiles;
  }

  public void setAllFiles(Collection<VirtualFile> allFiles) {
    myAllFiles = allFiles;
  }

  public String getLocationHash() {
    return myLocationHash;
  }

  public void setLocationHash(String locationHash) {
    myLocationHash = locationHash;
  }
}
