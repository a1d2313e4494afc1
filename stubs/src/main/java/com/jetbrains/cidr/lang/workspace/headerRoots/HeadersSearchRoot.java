// Stand-in for the C-family engine: a folder searched for headers and module maps.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

public class HeadersSearchRoot {
  private final Project myProject;
  private final VirtualFile myVirtualFile;
  private final boolean myUserHeaders;

  public HeadersSearchRoot(Project project, VirtualFile virtualFile, boolean userHeaders) {
    myProject = project;
    myVirtualFile = virtualFile;
    myUserHeaders = userHeaders;
  }

  public Project getProject() {
    return myProject;
  }

  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  public boolean isValid() {
    return myVirtualFile != null && myVirtualFile.isValid();
  }

  public boolean isUserHeaders() {
    return myUserHeaders;
  }

  public String getPresentableName() {
    return myVirtualFile != null ? myVirtualFile.getName() : "<invalid>";
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HeadersSearchRoot && Objects.equals(((HeadersSearchRoot)o).myVirtualFile, myVirtualFile) &&
           ((HeadersSearchRoot)o).myUserHeaders == myUserHeaders;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myVirtualFile);
  }

  @Override
  public String toString() {
    return (myUserHeaders ? "user:" : "system:") + (myVirtualFile != null ? myVirtualFile.getPath() : null);
  }
}
