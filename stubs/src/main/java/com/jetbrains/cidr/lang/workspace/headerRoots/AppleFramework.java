// Stand-in for the C-family engine: a framework bundle (Name.framework with Headers/PrivateHeaders) searched for headers.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public abstract class AppleFramework extends HeadersSearchRoot {
  public static final List<String> HEADERS_DIR_NAMES = List.of("Headers", "PrivateHeaders");

  protected AppleFramework(@NotNull Project project, @Nullable VirtualFile file) {
    super(project, file, false);
  }

  /** The framework's name: the bundle name without ".framework". */
  @Override
  public @NotNull String getName() {
    VirtualFile file = getVirtualFile();
    if (file == null) return "";
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  public @NotNull String getId() {
    VirtualFile file = getVirtualFile();
    return file == null ? getName() : file.getPath();
  }

  /** The header files the framework offers. */
  public abstract @NotNull Collection<VirtualFile> getHeaders();

  public boolean containsHeader(@NotNull VirtualFile file) {
    return getHeaders().contains(file);
  }

  /** The SDK folder or enclosing framework this framework sits in, null when unknown. */
  public @Nullable PsiFileSystemItem getParentSdkOrFrameworkItem() {
    return null;
  }

  @Override
  public @NotNull HeadersSearchPath.Kind getKind() {
    return HeadersSearchPath.Kind.FRAMEWORK;
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public String getPresentableName() {
    return getName();
  }

  /** The file a framework bundle is known by: its umbrella header (Headers/Name.h) where it has one, else the bundle. */
  public static VirtualFile getFrameworkMainFile(VirtualFile frameworkRoot) {
    if (frameworkRoot == null) return null;
    String name = frameworkRoot.getName();
    int dot = name.lastIndexOf('.');
    VirtualFile umbrella = frameworkRoot.findFileByRelativePath("Headers/" + (dot > 0 ? name.substring(0, dot) : name) + ".h");
    return umbrella != null ? umbrella : frameworkRoot;
  }
}
