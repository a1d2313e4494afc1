// Stand-in for the IDE platform: an external system that says which changed files affect which linked project.
package com.intellij.openapi.externalSystem;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.List;

public interface ExternalSystemAutoImportAware {
  String getAffectedExternalProjectPath(String changedFileOrDirPath, Project project);

  default List<File> getAffectedExternalProjectFiles(String projectPath, Project project) {
    return List.of();
  }
}
