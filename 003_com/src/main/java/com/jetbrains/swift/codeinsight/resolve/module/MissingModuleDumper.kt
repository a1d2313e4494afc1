/*
 * Reports the module ids that have no loaded content, both as a text file for each platform and as
 * an error message.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.modulemap.resolve.AppCodeModuleMapApplePlatformType
import com.jetbrains.cidr.lang.modulemap.symbols.impl.StatisticsDumper
import java.nio.file.Path
import java.util.concurrent.ConcurrentMap
import kotlin.io.path.writeLines

internal class MissingModuleDumper(
  moduleContents: ConcurrentMap<SourcekitModuleId, SwiftModuleContent>,
  swiftModuleIds: List<SwiftModuleId>
) : StatisticsDumper {

  /**
   * The ids are filtered and sorted by name once, at construction, so later changes to
   * moduleContents are not seen.
   */
  private val ids = swiftModuleIds.asSequence().filter { moduleContents[it] == null }.sortedBy { it.name.toString() }.toList()

  override fun getFileName(platform: AppCodeModuleMapApplePlatformType) = "missingModules_${platform.name}.txt"

  override fun dumpData(path: Path): Boolean {
    if (ids.isEmpty()) return false
    path.writeLines(ids.map { it.toString() })
    return true
  }

  /**
   * With missing ids a and b, the message is "2 modules are read with an error:" followed by the
   * lines "  a" and "  b".
   */
  override fun getError(platform: AppCodeModuleMapApplePlatformType) =
    if (ids.isEmpty()) null
    else ids.size.toString() + " modules are read with an error:\n" + ids.joinToString("\n  ", prefix = "  ")

}
