// The module-cache statistics, written from their callers (they name the program's AppCodeModuleMapApplePlatformType): the statistics collectors of a project, one per key; dumps them to a folder.
package com.jetbrains.cidr.lang.modulemap.symbols.impl;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.jetbrains.cidr.lang.modulemap.resolve.AppCodeModuleMapApplePlatformType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public final class ModuleCacheBuilderStatisticsService {
  private final Map<Key<?>, ModuleCacheBuilderStatisticsCollector> myCollectors = new ConcurrentHashMap<>();

  public ModuleCacheBuilderStatisticsService(Project project) {
  }

  public static ModuleCacheBuilderStatisticsService getInstance(Project project) {
    return project.getService(ModuleCacheBuilderStatisticsService.class);
  }

  /** The collector registered under the key, or null. */
  @SuppressWarnings("unchecked")
  public <T extends ModuleCacheBuilderStatisticsCollector> T getCollector(Key<T> key) {
    return (T)myCollectors.get(key);
  }

  public <T extends ModuleCacheBuilderStatisticsCollector> T register(Project project, ModuleCacheBuilderStatisticsCollectorFactory<T> factory) {
    @SuppressWarnings("unchecked")
    T collector = (T)myCollectors.computeIfAbsent(factory.getUniqueKey(), k -> factory.createCollector(project));
    return collector;
  }

  /** Writes every collector's files into the folder; the errors they report. */
  public List<String> dump(Path folder, AppCodeModuleMapApplePlatformType platform) {
    List<String> errors = new ArrayList<>();
    for (ModuleCacheBuilderStatisticsCollector collector : myCollectors.values()) {
      for (StatisticsDumper dumper : collector.getStatisticsDumpers()) {
        dumper.dumpData(folder.resolve(dumper.getFileName(platform)));
        String error = dumper.getError(platform);
        if (error != null) errors.add(error);
      }
    }
    return errors;
  }

  public void clear() {
    myCollectors.clear();
  }
}
