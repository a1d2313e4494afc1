@file:JvmName("SwiftBridgingSymbolsBuilder")

package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftAllBridgingHeaders
import com.jetbrains.swift.codeinsight.resolve.SwiftBridgingSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols

/**
 * The bridging symbols of a source module: its bridging headers, less those under [ignoredHeaderDirectories]
 * (e.g. the SDK's own headers, which come in as modules).
 */
fun buildBridgingSymbols(module: SwiftSourceModule, ignoredHeaderDirectories: List<String?>): SwiftBridgingSymbols =
  buildBridgingSymbols(module, module.configuration, ignoredHeaderDirectories, module.bridgingHeaders)

/**
 * The bridging symbols of [module] from the given [headers] as [configuration] compiles them. Headers under
 * [ignoredHeaderDirectories] are left out.
 *
 * The symbols stay empty here: turning Objective-C declarations into Swift ones needs the C-family engine's
 * symbol tables for the headers, which this build does not have; the headers are still collected so that
 * module lookup by header works.
 */
fun buildBridgingSymbols(module: SwiftModule,
                         configuration: OCResolveConfiguration,
                         ignoredHeaderDirectories: List<String?>,
                         headers: List<VirtualFile>): SwiftBridgingSymbols {
  val ignored = ignoredHeaderDirectories.filterNotNull().map { it.trimEnd('/') + "/" }
  val kept = headers.asSequence()
    .filter { header -> ignored.none { header.path.startsWith(it) } }
    .distinct()
    .toList()
  if (kept.isEmpty()) return SwiftBridgingSymbols.EMPTY
  return SwiftBridgingSymbols(SwiftAllBridgingHeaders(kept), SwiftGlobalSymbols.EMPTY)
}
