/*
 * Gathers, during a module cache building session, each module's read result and the list of Swift
 * modules to build. It feeds both to a missing-module dumper and a processed-module dumper.
 * SwiftModuleReaderImpl.logModule fills it from concurrent reads.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.modulemap.symbols.impl.ModuleCacheBuilderStatisticsCollector
import com.jetbrains.cidr.lang.modulemap.symbols.impl.StatisticsDumper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicReference

class SwiftModuleStatisticsCollector : ModuleCacheBuilderStatisticsCollector {
  private val moduleContents: ConcurrentMap<SourcekitModuleId, SwiftModuleContent> = ConcurrentHashMap()
  private val modulesToBuild = AtomicReference<List<SwiftModuleId>>()

  fun reportSwiftModulesToBuild(list: List<SwiftModuleId>) {
    modulesToBuild.set(list)
  }

  fun reportModule(moduleInfo: SourcekitModuleId, content: SwiftModuleContent) {
    // A later report for the same module id replaces the earlier content.
    moduleContents.put(moduleInfo, content)
  }

  override fun getStatisticsDumpers(): List<StatisticsDumper> {
    // This is null until reportSwiftModulesToBuild is called; the missing-module dumper then gets
    // an empty list.
    val swiftModuleIds = modulesToBuild.get()
    return listOf<StatisticsDumper>(MissingModuleDumper(moduleContents, swiftModuleIds ?: emptyList()),
                                    ProcessedModuleDumper(moduleContents)
    )
  }
}
