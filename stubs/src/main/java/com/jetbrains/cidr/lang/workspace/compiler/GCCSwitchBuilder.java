// Stand-in for the C-family engine: switches of GCC-like compilers (-D, -x).
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;

import java.util.List;

public class GCCSwitchBuilder implements CompilerSpecificSwitchBuilder {
  private final CidrSwitchBuilder builder;

  public GCCSwitchBuilder() {
    this(new CidrSwitchBuilder());
  }

  public GCCSwitchBuilder(CidrSwitchBuilder builder) {
    this.builder = builder;
  }

  @Override
  public CompilerSpecificSwitchBuilder withMacro(String name) {
    builder.addSwitch("-D" + name);
    return this;
  }

  @Override
  public CompilerSpecificSwitchBuilder withLanguageKind(OCLanguageKind kind) {
    String x;
    if (kind.isCpp()) x = kind.isObjC() ? "objective-c++" : "c++";
    else x = kind.isObjC() ? "objective-c" : "c";
    builder.addSwitch("-x");
    builder.addSwitch(x);
    return this;
  }

  @Override
  public com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?> build() {
    return new com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<>(builder.build());
  }

  @Override
  public CompilerSpecificSwitchBuilder withSwitch(String s) {
    builder.addSwitch(s);
    return this;
  }

  public CompilerSpecificSwitchBuilder withSystemIncludePath(String path) {
    builder.addSwitch("-isystem");
    builder.addSwitch(path);
    return this;
  }

  @Override
  public CompilerSpecificSwitchBuilder withQuoteIncludePath(String path) {
    builder.addSwitch("-iquote");
    builder.addSwitch(path);
    return this;
  }

  @Override
  public CompilerSpecificSwitchBuilder withForceInclude(String file) {
    builder.addSwitch("-include");
    builder.addSwitch(file);
    return this;
  }
}
