/*
 * Defers the cache-key lookup: each call asks PrebuildManager.getCacheKey for the captured
 * configuration and may return null.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.io.File

internal class YieldToBuildCacheKey(private val prebuildInfo: OCResolveConfiguration) : Function0<File?> {
  override operator fun invoke() = PrebuildManager.getCacheKey(prebuildInfo)
}
