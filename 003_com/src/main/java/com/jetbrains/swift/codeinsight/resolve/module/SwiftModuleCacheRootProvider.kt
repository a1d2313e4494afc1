/*
 * Exposes the roots of the Swift module IO cache to the project as a single immutable synthetic
 * library, so their files count as library content.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.roots.SyntheticLibrary
import com.jetbrains.swift.SwiftSupport
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache

class SwiftModuleCacheRootProvider : AdditionalLibraryRootsProvider() {
  override fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary> {
    // Each guard gives an empty list: Swift not allowed, cache not yet initialized, or a cache
    // with no roots.
    if (!SwiftSupport.getInstance(project).isSwiftAllowed) return listOf()
    val cache = SwiftModuleIOCache.getInstance().takeIf { it.isInitialized } ?: return listOf()
    val moduleCacheRoots = cache.getRoots().takeIf { it.isNotEmpty() } ?: return listOf()
    val library = SyntheticLibrary.newImmutableLibrary(moduleCacheRoots)
    return listOf(library)
  }
}
