// Stand-in for the C-family engine: gives the resolve configurations of a library file that no configuration of the
// workspace compiles (cidr.lang.libraryFileResolveConfigurationProvider); null leaves it to the next provider.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.psi.PsiFile;

import java.util.Collection;

public interface OCLibraryFileResolveConfigurationProvider {
  ExtensionPointName<OCLibraryFileResolveConfigurationProvider> EP_NAME =
    ExtensionPointName.create("cidr.lang.libraryFileResolveConfigurationProvider");

  Collection<OCResolveConfiguration> getResolveConfigurations(PsiFile file, ProgressIndicator progress);
}
