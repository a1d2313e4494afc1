/*
 * Logs, awaits the predecessor jobs through the companion's awaitTerminationAll, and only then
 * calls the supplied prebuild lambda, returning its Boolean unchanged.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.jetbrains.swift.codeinsight.highlighting.PrebuildManager.Companion.awaitTerminationAll
import kotlinx.coroutines.Deferred

internal suspend fun awaitThenRun(
  predecessorJobs: List<Deferred<Any?>>,
  prebuild: (suspend () -> Boolean),
): Boolean {
  PrebuildService.LOG.debug("Awaiting prebuild predecessors")
  predecessorJobs.awaitTerminationAll()
  return prebuild()
}
