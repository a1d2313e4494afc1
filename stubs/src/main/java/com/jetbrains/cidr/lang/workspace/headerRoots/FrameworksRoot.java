// Stand-in for the C-family engine: a root whose entries are frameworks rather than header folders.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FrameworksRoot extends HeadersSearchRoot {
  protected FrameworksRoot(@NotNull Project project, @Nullable VirtualFile file) {
    super(project, file, false);
  }

  @Override
  public HeadersSearchPath.Kind getKind() {
    return HeadersSearchPath.Kind.FRAMEWORK;
  }
}
