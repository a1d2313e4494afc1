// Stand-in for the C-family engine: an imported language configuration as plain data.
package com.jetbrains.cidr.external.system.model.impl;

import com.jetbrains.cidr.external.system.model.ExternalLanguageConfiguration;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;

import java.io.File;
import java.util.List;

public class ExternalLanguageConfigurationImpl implements ExternalLanguageConfiguration {
  private final OCLanguageKind myKind;
  private final OCCompilerKind myCompilerKind;
  private final File myCompilerExecutable;
  private final List<String> mySwitches;

  public ExternalLanguageConfigurationImpl(OCLanguageKind kind, OCCompilerKind compilerKind, File compilerExecutable, List<String> switches) {
    myKind = kind;
    myCompilerKind = compilerKind;
    myCompilerExecutable = compilerExecutable;
    mySwitches = switches;
  }

  @Override public OCLanguageKind getLanguageKind() { return myKind; }

  @Override public OCCompilerKind getCompilerKind() { return myCompilerKind; }

  @Override public File getCompilerExecutable() { return myCompilerExecutable; }

  @Override public List<String> getCompilerSwitches() { return mySwitches; }
}
