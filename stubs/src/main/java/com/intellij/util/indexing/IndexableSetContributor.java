// Stand-in for the IDE platform: an extension (`indexedRootsProvider`) giving files to index beyond the project's
// content: application-wide roots and roots of a project.
package com.intellij.util.indexing;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Set;

public abstract class IndexableSetContributor {
  public static final ExtensionPointName<IndexableSetContributor> EP_NAME = ExtensionPointName.create("com.intellij.indexedRootsProvider");
  protected static final Set<VirtualFile> EMPTY_FILE_SET = Collections.emptySet();

  public abstract Set<VirtualFile> getAdditionalRootsToIndex();

  public Set<VirtualFile> getAdditionalProjectRootsToIndex(Project project) {
    return EMPTY_FILE_SET;
  }
}
