// The module-cache statistics, written from their callers (they name the program's AppCodeModuleMapApplePlatformType): writes one file of statistics after the module cache was built.
package com.jetbrains.cidr.lang.modulemap.symbols.impl;

import com.jetbrains.cidr.lang.modulemap.resolve.AppCodeModuleMapApplePlatformType;

import java.nio.file.Path;

public interface StatisticsDumper {
  String getFileName(AppCodeModuleMapApplePlatformType platform);

  /** Writes the data to the path; false when there was nothing to write. */
  boolean dumpData(Path path);

  /** An error to report for the platform, or null. */
  String getError(AppCodeModuleMapApplePlatformType platform);
}
