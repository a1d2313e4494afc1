// Stand-in for the C-family engine: one source file of an imported configuration with its language and switches.
package com.jetbrains.cidr.external.system.model;

import com.jetbrains.cidr.lang.OCLanguageKind;

import java.io.File;
import java.util.List;

public interface ExternalFileConfiguration {
  File getFile();

  OCLanguageKind getLanguageKind();

  List<String> getCompilerSwitches();
}
