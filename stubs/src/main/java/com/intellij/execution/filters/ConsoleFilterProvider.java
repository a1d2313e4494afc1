// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

@FunctionalInterface
public interface ConsoleFilterProvider {
  Filter[] getDefaultFilters(Project project);
}
