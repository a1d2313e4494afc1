/*
 * Writes a report of processed Swift modules to a per-platform text file, one line per module,
 * sorted by module name. The lines form a lazy sequence over the concurrent map, rebuilt each time
 * dumpData iterates it, so the report shows the map's entries at write time.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.modulemap.resolve.AppCodeModuleMapApplePlatformType
import com.jetbrains.cidr.lang.modulemap.symbols.impl.StatisticsDumper
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentMap

internal class ProcessedModuleDumper(
  moduleContents: ConcurrentMap<SourcekitModuleId, SwiftModuleContent>
) : StatisticsDumper {
  private val processedModules = moduleContents
    .asSequence()
    .sortedBy { (moduleId, _) -> moduleId.name.toString() }
    .map { (moduleId, content) ->
      buildString {
        // Content equal to SwiftModuleContent.unknown() marks an empty module: its line gets the
        // "Empty" prefix and no content part.
        if (content != SwiftModuleContent.unknown()) {
          append("Swift module: ")
        } else {
          append("Empty ")
          append("Swift module: ")
        }
        append(moduleId)
        if (content != SwiftModuleContent.unknown()) {
          append(". ")
          append("Content: ")
          append(content)
        }
      }
    }

  override fun getFileName(platform: AppCodeModuleMapApplePlatformType) = "processedModules_${platform.name}.txt"

  override fun dumpData(path: Path): Boolean {
    // Write failures surface as an IOException rather than a false result.
    Files.write(path, processedModules.asIterable(), Charset.forName("UTF-8"))
    return true
  }

  override fun getError(platform: AppCodeModuleMapApplePlatformType): String? = null
}
