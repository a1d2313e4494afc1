// Stand-in for the C-family engine: a file that is parsed in a resolve configuration.
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

public interface OCConfigurationOwner extends com.intellij.psi.PsiFile {
  /** The language the file is parsed in, under the configuration. */
  OCLanguageKind getRootKind(OCResolveConfiguration configuration);

  OCParsedLanguageAndConfiguration getParsedLanguageAndConfiguration();
}
