// Stand-in for the C-family engine: the module maps a resolve configuration sees. Here the module maps are the
// module.modulemap files among the configuration's sources, read with ModuleMapUtil.
package com.jetbrains.cidr.lang.modulemap.resolve;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot;
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil;
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public final class ModuleMapManager {
  private final Project myProject;
  private final Map<OCResolveConfiguration, Cache> myCaches = new ConcurrentHashMap<>();

  public ModuleMapManager(Project project) {
    myProject = project;
  }

  public static ModuleMapManager getInstance(Project project) {
    return project.getService(ModuleMapManager.class);
  }

  public static Cache cacheForConfiguration(OCResolveConfiguration configuration) {
    return getInstance(configuration.getProject()).cacheFor(configuration);
  }

  public Cache cacheFor(OCResolveConfiguration configuration) {
    return myCaches.computeIfAbsent(configuration, c -> new Cache(myProject, c));
  }

  /** The module whose module map lists the header. */
  public ModuleMapSymbol findModule(VirtualFile file, OCResolveConfiguration configuration) {
    return cacheFor(configuration).findModuleByHeader(file);
  }

  public void invalidate() {
    myCaches.clear();
  }

  /** The modules of one configuration, by qualified name. */
  public static final class Cache {
    private final Map<ModuleMapRoot, List<ModuleMapSymbol>> myModuleMaps = new LinkedHashMap<>();
    private final Map<QualifiedName, ModuleMapSymbol> myModules = new LinkedHashMap<>();

    Cache(Project project, OCResolveConfiguration configuration) {
      for (VirtualFile source : configuration.getSources()) {
        if (!"module.modulemap".equals(source.getName())) continue;
        VirtualFile folder = source.getParent();
        ModuleMapRoot root = new ModuleMapRoot(new HeadersSearchRoot(project, folder, true));
        List<ModuleMapSymbol> modules = ModuleMapUtil.readModuleMap(source);
        myModuleMaps.put(root, modules);
        for (ModuleMapSymbol module : ModuleMapUtil.allModules(modules)) myModules.put(module.getModuleName(), module);
      }
    }

    public List<ModuleMapRoot> getModuleMapRoots() {
      return new ArrayList<>(myModuleMaps.keySet());
    }

    /** The top-level modules of the root's module map, or null when it has none. */
    public List<ModuleMapSymbol> getModuleMap(ModuleMapRoot root) {
      return myModuleMaps.get(root);
    }

    /** The module map of a file no configuration folder holds (read from the file; null when it can't be read). */
    public com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap getModuleMap(ModuleMapSyntheticHeadersSearchRoot root) {
      VirtualFile file = root.getModuleMapFile();
      if (file == null) return null;
      List<ModuleMapSymbol> modules = ModuleMapUtil.readModuleMap(file);
      return modules.isEmpty() ? null : new com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap(modules);
    }

    public ModuleMapSymbol findModule(QualifiedName name) {
      return name == null ? null : myModules.get(name);
    }

    public ModuleMapSymbol findModule(String name) {
      return name == null ? null : findModule(QualifiedName.asQualifiedName(name));
    }

    public ModuleMapSymbol getModule(QualifiedName name) {
      return findModule(name);
    }

    public Collection<ModuleMapSymbol> getAllModules() {
      return Collections.unmodifiableCollection(myModules.values());
    }

    public boolean processAllModules(Processor<? super ModuleMapSymbol> processor) {
      for (ModuleMapSymbol module : new ArrayList<>(myModules.values())) {
        if (!processor.process(module)) return false;
      }
      return true;
    }

    ModuleMapSymbol findModuleByHeader(VirtualFile file) {
      for (ModuleMapSymbol module : myModules.values()) {
        if (module.getHeaders().contains(file)) return module;
      }
      return null;
    }
  }
}
