// Stand-in for the C-family engine: visits a module and the modules it brings in (its submodules), each once.
package com.jetbrains.cidr.lang.modulemap.resolve;

import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class ModuleMapWalker {
  private final OCResolveConfiguration myConfiguration;
  private final boolean myIncludeExplicit;
  private final Processor<? super ModuleMapSymbol> myProcessor;
  private final Set<ModuleMapSymbol> myVisited = Collections.newSetFromMap(new IdentityHashMap<>());

  /**
   * @param includeExplicit whether explicit submodules are visited too (they are only brought in when imported by name)
   */
  public ModuleMapWalker(OCResolveConfiguration configuration, boolean includeExplicit, boolean followExports, boolean includePrivate,
                         boolean includeSubmodules, Processor<? super ModuleMapSymbol> processor) {
    myConfiguration = configuration;
    myIncludeExplicit = includeExplicit;
    myProcessor = processor;
  }

  public OCResolveConfiguration getConfiguration() {
    return myConfiguration;
  }

  /** Visits the module and its (non-explicit) submodules; false when the processor stopped. */
  public boolean walk(ModuleMapSymbol module) {
    if (module == null || !myVisited.add(module)) return true;
    if (!myProcessor.process(module)) return false;
    for (ModuleMapSymbol sub : module.getSubModules().values()) {
      if (sub.isExplicit() && !myIncludeExplicit) continue;
      if (!walk(sub)) return false;
    }
    return true;
  }
}
