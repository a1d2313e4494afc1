// The module-cache statistics, written from their callers (they name the program's AppCodeModuleMapApplePlatformType): collects statistics while the module cache is built.
package com.jetbrains.cidr.lang.modulemap.symbols.impl;

import java.util.List;

public interface ModuleCacheBuilderStatisticsCollector {
  List<StatisticsDumper> getStatisticsDumpers();
}
