/*
 * Sequence over the modules reachable from the roots; each iterator() call starts a new walk that
 * shares the same cache and providers.
 */
package com.jetbrains.swift.codeinsight.resolve.module

internal class ModuleDependenciesCacheGraph(
  private val rootNodes: Sequence<SwiftSourceModule>,
  private val handleCycles: Boolean,
  private val cache: ModuleDependenciesCache,
  private val extensions: Sequence<SwiftSourceModuleProvider>
) : Sequence<SwiftSourceModule> {
  override fun iterator(): Iterator<SwiftSourceModule> =
    ModuleDependenciesCacheGraphIterator(rootNodes, handleCycles, cache, extensions)
}
