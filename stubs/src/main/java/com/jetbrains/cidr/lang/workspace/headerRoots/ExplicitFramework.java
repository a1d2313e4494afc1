// Stand-in for the C-family engine: a framework the project builds itself (no bundle yet), known by name and header list.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public abstract class ExplicitFramework extends AppleFramework {
  private final String myName;

  protected ExplicitFramework(@NotNull Project project, @NotNull String name) {
    super(project, null);
    myName = name;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull String getId() {
    return myName;
  }

  /** The settings the framework is built with (the program's own build-settings type). */
  public abstract @NotNull Object getBuildSettings();

  public @Nullable VirtualFile getModuleMapBaseDirectory() {
    return null;
  }

  public @Nullable VirtualFile findModuleMapVirtualFile() {
    return null;
  }

  /** The modules of the module map made up for a framework that ships none (none by default). */
  protected @NotNull java.util.List<com.jetbrains.cidr.lang.modulemap.psi.ModuleMapModuleDeclaration> collectModulesForLightModuleMapFile() {
    return new java.util.ArrayList<>();
  }

  public boolean isLibrary() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && myName.equals(((ExplicitFramework)o).myName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass(), myName);
  }
}
