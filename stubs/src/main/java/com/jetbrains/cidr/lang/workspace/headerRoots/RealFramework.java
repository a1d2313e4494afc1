// Stand-in for the C-family engine: a framework bundle found on disk; its headers are the files in its header folders.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealFramework extends AppleFramework {
  private final @Nullable PsiFileSystemItem myParentItem;

  public RealFramework(@NotNull Project project, @NotNull VirtualFile frameworkDir, @Nullable PsiFileSystemItem parentItem) {
    super(project, frameworkDir);
    myParentItem = parentItem;
  }

  @Override
  public @Nullable PsiFileSystemItem getParentSdkOrFrameworkItem() {
    return myParentItem;
  }

  @Override
  public @NotNull Collection<VirtualFile> getHeaders() {
    List<VirtualFile> result = new ArrayList<>();
    VirtualFile dir = getVirtualFile();
    if (dir == null) return result;
    for (String name : HEADERS_DIR_NAMES) {
      VirtualFile headers = dir.findChild(name);
      if (headers != null && headers.isDirectory()) collect(headers, result);
    }
    return result;
  }

  private static void collect(@NotNull VirtualFile dir, @NotNull List<VirtualFile> result) {
    VirtualFile[] children = dir.getChildren();
    if (children == null) return;
    for (VirtualFile child : children) {
      if (child.isDirectory()) collect(child, result);
      else result.add(child);
    }
  }

  @Override
  public boolean containsHeader(@NotNull VirtualFile file) {
    VirtualFile dir = getVirtualFile();
    if (dir == null) return false;
    String path = file.getPath();
    for (String name : HEADERS_DIR_NAMES) {
      if (path.startsWith(dir.getPath() + "/" + name + "/")) return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "RealFramework: " + getId();
  }
}
