/*
 * Turns a named module inside a module map file into a Swift source module for one resolve
 * configuration. It returns null when the file gives no module map or the map does not declare
 * that name.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve.modulemap;

import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager;
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapSyntheticHeadersSearchRoot;
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap;
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftPackageManagerModuleMapModulesCollector {
  @Nullable
  public SwiftSourceModule getModuleMapModule(@NotNull OCResolveConfiguration configuration,
                                              @NotNull String moduleName,
                                              @NotNull File moduleMapFile) {
    ModuleMapSyntheticHeadersSearchRoot root = new ModuleMapSyntheticHeadersSearchRoot(configuration.getProject(), moduleMapFile);
    // The map comes from the configuration's module map cache, looked up by a synthetic headers
    // search root built from the project and the map file.
    ModuleMap parentModuleMap = ModuleMapManager.cacheForConfiguration(configuration).getModuleMap(root);

    if (parentModuleMap == null) {
      return null;
    }

    // The plain name is converted to a qualified name before lookup, so it must match a module
    // declared in this map.
    ModuleMapSymbol module = parentModuleMap.getModule(QualifiedName.asQualifiedName(moduleName));
    if (module == null) {
      return null;
    }

    return SwiftPackageManagerModuleMapLibraryModule.create(module, configuration);
  }
}
