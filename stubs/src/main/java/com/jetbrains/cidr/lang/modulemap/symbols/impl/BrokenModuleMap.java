// Stand-in for the C-family engine: the module map of a root that could not be built: it has no modules.
package com.jetbrains.cidr.lang.modulemap.symbols.impl;

import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

import java.util.List;

public class BrokenModuleMap extends ModuleMap {
  private final OCResolveConfiguration myConfiguration;

  public BrokenModuleMap(OCResolveConfiguration configuration) {
    super(List.of());
    myConfiguration = configuration;
  }

  public OCResolveConfiguration getConfiguration() {
    return myConfiguration;
  }
}
