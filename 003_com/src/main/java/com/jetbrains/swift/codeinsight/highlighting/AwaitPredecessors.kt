/*
 * Logs, suspends until the companion's awaitTerminationAll returns for the predecessor jobs, then
 * reports true without running any prebuild itself.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.jetbrains.swift.codeinsight.highlighting.PrebuildManager.Companion.awaitTerminationAll
import kotlinx.coroutines.Deferred

internal suspend fun awaitPredecessors(predecessorJobs: List<Deferred<Any?>>): Boolean {
  PrebuildService.LOG.debug("Awaiting prebuild predecessors")
  predecessorJobs.awaitTerminationAll()
  return true
}
