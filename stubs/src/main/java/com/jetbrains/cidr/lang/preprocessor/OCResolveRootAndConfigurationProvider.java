// Stand-in for the C-family engine: lets a language give the root file and the resolve configuration of a file
// (cidr.lang.resolveRootAndConfigurationProvider); null leaves it to the next.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface OCResolveRootAndConfigurationProvider {
  ExtensionPointName<OCResolveRootAndConfigurationProvider> EP_NAME =
    ExtensionPointName.create("cidr.lang.resolveRootAndConfigurationProvider");

  OCResolveRootAndConfiguration infer(VirtualFile file, Project project);
}
