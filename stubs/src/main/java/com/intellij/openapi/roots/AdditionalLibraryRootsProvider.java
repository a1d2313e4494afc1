// Stand-in for the IDE platform: adds library folders to projects (plugin.xml additionalLibraryRootsProvider).
package com.intellij.openapi.roots;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unlike the platform's class, this one has no getRootsToWatch method to override.
 */
public abstract class AdditionalLibraryRootsProvider {
  public static final ExtensionPointName<AdditionalLibraryRootsProvider> EP_NAME = ExtensionPointName.create("com.intellij.additionalLibraryRootsProvider");

  public abstract Collection<SyntheticLibrary> getAdditionalProjectLibraries(Project project);

}
