/*
 * Logs, awaits the predecessors through the companion's awaitTerminationAll, and only then runs
 * PrebuildService.prebuild, returning its result.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.jetbrains.swift.codeinsight.highlighting.PrebuildManager.Companion.awaitTerminationAll
import kotlinx.coroutines.Deferred

private suspend fun awaitThenPrebuild(predecessors: List<Deferred<Any?>>, prebuildInfo: PrebuildInfo): Boolean {
  PrebuildService.LOG.debug("Awaiting prebuild predecessors")
  predecessors.awaitTerminationAll()
  return PrebuildService.prebuild(prebuildInfo)
}
