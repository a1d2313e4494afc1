// Stand-in for the C-family engine: a file's language kind together with its resolve configuration.
package com.jetbrains.cidr.lang.workspace;

import com.jetbrains.cidr.lang.OCLanguageKind;

public class OCResolveLanguageAndConfiguration {
  private final OCLanguageKind languageKind;

  public OCResolveLanguageAndConfiguration(OCLanguageKind languageKind) { this.languageKind = languageKind; }

  public OCLanguageKind getLanguageKind() { return languageKind; }
}
