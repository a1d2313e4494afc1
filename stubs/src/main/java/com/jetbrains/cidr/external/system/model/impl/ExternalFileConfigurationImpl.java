// Stand-in for the C-family engine: an imported file configuration as plain data.
package com.jetbrains.cidr.external.system.model.impl;

import com.jetbrains.cidr.external.system.model.ExternalFileConfiguration;
import com.jetbrains.cidr.lang.OCLanguageKind;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class ExternalFileConfigurationImpl implements ExternalFileConfiguration {
  private final File myFile;
  private final OCLanguageKind myKind;
  private final List<String> mySwitches;

  public ExternalFileConfigurationImpl(File file, OCLanguageKind kind, List<String> switches) {
    myFile = file;
    myKind = kind;
    mySwitches = switches;
  }

  @Override public File getFile() { return myFile; }

  @Override public OCLanguageKind getLanguageKind() { return myKind; }

  @Override public List<String> getCompilerSwitches() { return mySwitches; }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExternalFileConfigurationImpl c && Objects.equals(myFile, c.myFile);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myFile);
  }
}
