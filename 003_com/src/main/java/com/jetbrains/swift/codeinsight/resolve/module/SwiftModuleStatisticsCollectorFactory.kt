/*
 * Creates a fresh SwiftModuleStatisticsCollector per project and exposes KEY, under which
 * SwiftModuleReaderImpl.logModule looks up that collector.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.lang.modulemap.symbols.impl.ModuleCacheBuilderStatisticsCollectorFactory

class SwiftModuleStatisticsCollectorFactory: ModuleCacheBuilderStatisticsCollectorFactory<SwiftModuleStatisticsCollector> {
  override fun createCollector(project: Project): SwiftModuleStatisticsCollector {
    return SwiftModuleStatisticsCollector()
  }

  override fun getUniqueKey(): Key<SwiftModuleStatisticsCollector> {
    return KEY
  }

  companion object {
    /**
     * getUniqueKey returns this same instance, so a lookup by KEY finds the collector made by
     * createCollector.
     */
    val KEY: Key<SwiftModuleStatisticsCollector> = Key.create<SwiftModuleStatisticsCollector>("SwiftModuleStatisticsCollector")
  }
}
