// Stand-in for the IDE platform: one batch inspection run (its project).
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface GlobalInspectionContext {
  Project getProject();
}
