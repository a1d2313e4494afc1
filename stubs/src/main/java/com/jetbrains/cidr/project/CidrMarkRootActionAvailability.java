// Stand-in for the C-family engine: whether the Mark Directory As actions are offered in a project (the engine's
// mark-root actions ask their implementations; this host has no such actions).
package com.jetbrains.cidr.project;

import com.intellij.openapi.project.Project;

public interface CidrMarkRootActionAvailability {
  boolean isAvailable(Project project);
}
