/*
 * Supplies caches on demand: each call builds a new PrebuildCache from the project and the
 * manager's newHeaderTracker.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.project.Project
import java.io.File

/**
 * Cache constructor function
 */
internal class PrebuildCacheFactory(private val project: Project, private val manager: PrebuildManager)
  : Function1<File?, PrebuildManager.PrebuildCache> {
  override operator fun invoke(cacheKey: File?): PrebuildManager.PrebuildCache {
    // cacheKey is ignored, so every key is built alike.
    return PrebuildManager.PrebuildCache(project, manager.newHeaderTracker)
  }
}
