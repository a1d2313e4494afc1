package com.jetbrains.swift.codeinsight.highlighting

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.highlighting.PrebuildManager.Companion.undispatchedAsync
import kotlinx.coroutines.Deferred

/**
 * Cache future transformer that does nothing, except waiting for predecessors to terminate.
 */
internal class MarkAsDoneFutureUpdater(
  private val manager: PrebuildManager,
  private val prebuildCache: PrebuildManager.PrebuildCache,
) : Function2<OCResolveConfiguration, Deferred<Boolean>?, Deferred<Boolean>?> {
  /**
   * The configuration argument is ignored; the result depends only on the given future and the
   * cache state.
   */
  override operator fun invoke(
    prebuildInfo: OCResolveConfiguration,
    prebuildFuture: Deferred<Boolean>?,
  ): Deferred<Boolean>? {
    // Keep the existing future if checkRun accepts it
    if (prebuildFuture != null && manager.checkRun(prebuildFuture, true, "Retrying...")) return prebuildFuture

    // Chain a new prebuild future after the current prebuild and build futures,
    // store it in the cache and return it
    val predecessors = listOf(prebuildCache.currentPrebuildFuture, prebuildCache.currentBuildFuture).filterNotNull()
    // This future runs no prebuild; it completes with true once the predecessors have been
    // awaited.
    val newPrebuildFuture = prebuildCache.prebuildScope
      .undispatchedAsync { awaitPredecessors(predecessors) }

    // Storing it means the next chained future waits on this one.
    prebuildCache.currentPrebuildFuture = newPrebuildFuture

    return newPrebuildFuture
  }
}
