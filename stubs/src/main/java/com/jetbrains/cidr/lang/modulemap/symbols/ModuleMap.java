// Stand-in for the C-family engine: the modules one module map file declares, found by their qualified names.
package com.jetbrains.cidr.lang.modulemap.symbols;

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;

import java.util.List;

public class ModuleMap {
  private final List<ModuleMapSymbol> myModules;

  public ModuleMap(List<ModuleMapSymbol> modules) {
    myModules = List.copyOf(modules);
  }

  /** The module of that name: a top-level module, or a submodule by its dotted name; null when none. */
  public ModuleMapSymbol getModule(QualifiedName name) {
    for (ModuleMapSymbol module : com.jetbrains.cidr.lang.modulemap.ModuleMapUtil.allModules(myModules)) {
      if (module.getModuleName().equals(name)) return module;
    }
    return null;
  }
}
