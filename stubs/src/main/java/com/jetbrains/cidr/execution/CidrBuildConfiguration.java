// Stand-in for the C-family engine: a build configuration of a build target (Debug, Release, ...).
package com.jetbrains.cidr.execution;

public interface CidrBuildConfiguration extends com.intellij.openapi.roots.ProjectModelBuildableElement {
  String getName();
}
