// Stand-in for the C-family engine: lists the resource files a source file can reach by name
// (cidr.lang.resourceFilesProvider), keyed by their path relative to the resource root.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.SortedMap;
import java.util.TreeMap;

public abstract class OCResourceFilesProvider {
  public static final ExtensionPointName<OCResourceFilesProvider> EP_NAME = ExtensionPointName.create("cidr.lang.resourceFilesProvider");

  public abstract SortedMap<String, VirtualFile> getAccessibleResourceFiles(Project project, VirtualFile file);

  public boolean isAccessibleInner(Project project, VirtualFile from, VirtualFile who) {
    return false;
  }

  public String getLocalizationNameInner(Project project, VirtualFile virtualFile) {
    return null;
  }

  /** The files every registered provider lists for the file (a later provider's file wins on an equal path). */
  public static SortedMap<String, VirtualFile> collectAccessibleResourceFiles(Project project, VirtualFile file) {
    SortedMap<String, VirtualFile> result = new TreeMap<>();
    for (OCResourceFilesProvider provider : EP_NAME.getExtensionList()) {
      result.putAll(provider.getAccessibleResourceFiles(project, file));
    }
    return result;
  }
}
