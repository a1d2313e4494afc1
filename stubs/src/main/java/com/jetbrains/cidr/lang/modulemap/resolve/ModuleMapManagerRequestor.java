// Stand-in for the C-family engine: says whether module maps should be built for a project.
package com.jetbrains.cidr.lang.modulemap.resolve;

import com.intellij.openapi.project.Project;

public interface ModuleMapManagerRequestor {
  boolean shouldBuildModuleMaps(Project project);
}
