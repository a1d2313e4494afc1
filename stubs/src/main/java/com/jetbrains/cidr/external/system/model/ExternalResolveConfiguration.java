// Stand-in for the C-family engine: a resolve configuration imported from an external build system (its languages'
// compilers and switches, and its files).
package com.jetbrains.cidr.external.system.model;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface ExternalResolveConfiguration {
  String getId();

  String getDisplayName();

  List<String> getVariant();

  File getBuildWorkingDir();

  Set<ExternalLanguageConfiguration> getLanguageConfigurations();

  Set<ExternalFileConfiguration> getFileConfigurations();
}
