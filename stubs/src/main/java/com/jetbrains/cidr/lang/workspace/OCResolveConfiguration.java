// Stand-in for the C-family engine: one resolve configuration (a target's compiler settings) of the workspace.
package com.jetbrains.cidr.lang.workspace;

public interface OCResolveConfiguration {
  com.intellij.openapi.project.Project getProject();
}
