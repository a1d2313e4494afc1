// Stand-in for the C-family engine: what a compiler reported for one set of switches (switches, defines, features,
// header search paths, ...).
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CompilerInfo {
  @SuppressWarnings("unchecked")
  public static final CompilerInfo EMPTY = new CompilerInfo(CidrCompilerSwitches.EMPTY, Collections.emptyList(), Collections.emptyMap(),
                                                            Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                                                            Collections.emptyList());

  private CidrCompilerSwitches<?> switches;
  private List<?> defines;
  private Map<?, ?> features;
  private List<?> headerSearchPaths;
  private List<?> frameworkSearchPaths;
  private List<?> targets;
  private List<?> messages;

  public CompilerInfo(CidrCompilerSwitches<?> switches, List<Object> defines, Map<Object, Object> features, List<Object> headerSearchPaths,
                      List<Object> frameworkSearchPaths, List<Object> targets, List<Object> messages) {
    this.switches = switches;
    this.defines = defines;
    this.features = features;
    this.headerSearchPaths = headerSearchPaths;
    this.frameworkSearchPaths = frameworkSearchPaths;
    this.targets = targets;
    this.messages = messages;
  }

  public CidrCompilerSwitches<?> getSwitches() { return switches; }

  public List<?> getDefines() { return defines; }

  public Map<?, ?> getFeatures() { return features; }

  public List<?> getHeaderSearchPaths() { return headerSearchPaths; }
}
