// Stand-in for the C-family engine: hands out a project's workspace of one kind (extension point cidr.project.workspaceProvider).
package com.jetbrains.cidr.project.workspace;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface CidrWorkspaceProvider {
  ExtensionPointName<CidrWorkspaceProvider> EP_NAME = ExtensionPointName.create("cidr.project.workspaceProvider");

  @Nullable CidrWorkspace getWorkspace(@NotNull Project project);

  /** The workspaces of the project that the registered providers report. */
  static @NotNull List<CidrWorkspace> getWorkspaces(@NotNull Project project) {
    List<CidrWorkspace> result = new ArrayList<>();
    for (CidrWorkspaceProvider provider : EP_NAME.getExtensionList()) {
      CidrWorkspace workspace = provider.getWorkspace(project);
      if (workspace != null) result.add(workspace);
    }
    return result;
  }
}
