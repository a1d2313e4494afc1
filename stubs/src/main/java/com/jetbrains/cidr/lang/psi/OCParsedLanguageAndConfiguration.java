// Stand-in for the C-family engine: the resolve configuration a file is parsed in and the language it is parsed as.
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

public final class OCParsedLanguageAndConfiguration {
  private final OCResolveConfiguration myConfiguration;
  private final OCLanguageKind myLanguageKind;

  public OCParsedLanguageAndConfiguration(OCResolveConfiguration configuration, OCLanguageKind languageKind) {
    myConfiguration = configuration;
    myLanguageKind = languageKind;
  }

  public OCResolveConfiguration getConfiguration() {
    return myConfiguration;
  }

  public OCLanguageKind getLanguageKind() {
    return myLanguageKind;
  }
}
