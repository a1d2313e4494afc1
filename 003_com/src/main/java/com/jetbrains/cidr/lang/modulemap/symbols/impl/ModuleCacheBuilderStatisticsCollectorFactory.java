// The module-cache statistics, written from their callers (they name the program's AppCodeModuleMapApplePlatformType): makes the statistics collector of one kind for a project.
package com.jetbrains.cidr.lang.modulemap.symbols.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

public interface ModuleCacheBuilderStatisticsCollectorFactory<T extends ModuleCacheBuilderStatisticsCollector> {
  T createCollector(Project project);

  Key<T> getUniqueKey();
}
