// Stand-in for the C-family engine: collects statistics while the module cache is built.
package com.jetbrains.cidr.lang.modulemap.symbols.impl;

import java.util.List;

public interface ModuleCacheBuilderStatisticsCollector {
  List<StatisticsDumper> getStatisticsDumpers();
}
