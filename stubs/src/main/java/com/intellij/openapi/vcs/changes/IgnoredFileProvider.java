// Stand-in for the IDE platform: a plug-in's files that version control ignores.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;

import java.util.Set;

public interface IgnoredFileProvider {
  boolean isIgnoredFile(Project project, FilePath filePath);

  Set<IgnoredFileDescriptor> getIgnoredFiles(Project project);

  String getIgnoredGroupDescription();
}
