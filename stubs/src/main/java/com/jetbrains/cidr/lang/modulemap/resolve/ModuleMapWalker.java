// Stand-in for the C-family engine: visits a module and the modules it brings in (its submodules), each once.
package com.jetbrains.cidr.lang.modulemap.resolve;

import com.intellij.openapi.project.Project;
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

  /** Walks the module of that name in the configuration's module maps; an unknown module is nothing to visit. */
  public boolean walk(com.jetbrains.cidr.lang.qualifiedName.QualifiedName moduleName) {
    if (myConfiguration == null || moduleName == null) return true;
    return walk(ModuleMapManager.getInstance(myConfiguration.getProject()).cacheFor(myConfiguration).findModule(moduleName));
  }

  /** A module processor over the project's module maps: {@code buildModuleProcessor(p).setProcessingState(s).setModule(n).process(...)}. */
  public static ModuleProcessorBuilder buildModuleProcessor(Project project) {
    return new ModuleProcessorBuilder(project);
  }

  /** What a module walk resolves against: the resolve configuration whose module maps are read. */
  public static final class ProcessingState {
    private final OCResolveConfiguration myConfiguration;

    public ProcessingState(OCResolveConfiguration configuration) {
      myConfiguration = configuration;
    }

    public OCResolveConfiguration getConfiguration() {
      return myConfiguration;
    }
  }

  /** Finds the named module in the configuration's module maps and walks it with its submodules. */
  public static final class ModuleProcessorBuilder {
    private final Project myProject;
    private ProcessingState myState;
    private String myModule;

    ModuleProcessorBuilder(Project project) {
      myProject = project;
    }

    public ModuleProcessorBuilder setProcessingState(ProcessingState state) {
      myState = state;
      return this;
    }

    public ModuleProcessorBuilder setModule(String moduleName) {
      myModule = moduleName;
      return this;
    }

    /** False when the processor stopped; an unknown module is nothing to visit (true). */
    public boolean process(Processor<? super ModuleMapSymbol> processor) {
      if (myState == null || myModule == null) return true;
      OCResolveConfiguration configuration = myState.getConfiguration();
      ModuleMapSymbol module = ModuleMapManager.getInstance(myProject).cacheFor(configuration).findModule(myModule);
      if (module == null) return true;
      return new ModuleMapWalker(configuration, false, false, false, true, processor).walk(module);
    }
  }
}
