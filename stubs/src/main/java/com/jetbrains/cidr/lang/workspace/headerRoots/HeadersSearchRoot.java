// Stand-in for the C-family engine: a folder searched for headers and module maps.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.jetbrains.cidr.modulemap.resolve.ModuleMapPathResolver;

import java.io.File;

import java.util.Objects;

public class HeadersSearchRoot implements PsiFileSystemItem {
  private final Project myProject;
  private final VirtualFile myVirtualFile;
  private final boolean myUserHeaders;

  public HeadersSearchRoot(Project project, VirtualFile virtualFile, boolean userHeaders) {
    myProject = project;
    myVirtualFile = virtualFile;
    myUserHeaders = userHeaders;
  }

  /** A root that finds its files itself (overrides getVirtualFile). */
  public HeadersSearchRoot(Project project) {
    this(project, null, false);
  }

  /** Passes the root's children to the processor; false when it stopped (none are known here). */
  public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    return true;
  }

  /** The module map describing this root, if it has one. */
  protected File findModuleMapFile() {
    return null;
  }

  /** Resolves the paths its module map names. */
  protected ModuleMapPathResolver createModuleMapPathResolver() {
    return null;
  }

  /** The search kind of the headers below this root: user headers or system headers. */
  public HeadersSearchPath.Kind getKind() {
    return myUserHeaders ? HeadersSearchPath.Kind.USER : HeadersSearchPath.Kind.SYSTEM;
  }

  @Override
  public PsiElement getParent() {
    return null;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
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
