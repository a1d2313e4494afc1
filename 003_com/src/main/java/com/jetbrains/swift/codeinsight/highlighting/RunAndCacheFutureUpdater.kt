package com.jetbrains.swift.codeinsight.highlighting

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.highlighting.PrebuildManager.Companion.undispatchedAsync
import kotlinx.coroutines.Deferred

/**
 * Cache future transformer that runs the prebuild after its predecessors terminate
 * and sets it as the new prebuild future.
 */
internal class RunAndCacheFutureUpdater(
  private val manager: PrebuildManager,
  private val prebuildCache: PrebuildManager.PrebuildCache,
  private val runPrebuild: suspend () -> Boolean,
) : Function2<OCResolveConfiguration, Deferred<Boolean>?, Deferred<Boolean>?> {
  /**
   * The configuration argument is not read; a kept or new future is returned.
   */
  override fun invoke(prebuildInfo: OCResolveConfiguration, prebuildFuture: Deferred<Boolean>?): Deferred<Boolean>? {
    // Keep the existing future if checkRun accepts it
    if (prebuildFuture != null && manager.checkRun(prebuildFuture, true, "Retrying...")) return prebuildFuture

    // Chain a new prebuild future after the current prebuild and build futures,
    // store it in the cache and return it
    val predecessors = listOf(prebuildCache.currentPrebuildFuture, prebuildCache.currentBuildFuture).filterNotNull()
    // runPrebuild starts only after the current prebuild and build futures have been awaited.
    val newPrebuildFuture = prebuildCache.prebuildScope
      .undispatchedAsync { awaitThenRun(predecessors, runPrebuild) }

    // Later futures chained on this cache will wait on this one.
    prebuildCache.currentPrebuildFuture = newPrebuildFuture

    return newPrebuildFuture
  }
}
