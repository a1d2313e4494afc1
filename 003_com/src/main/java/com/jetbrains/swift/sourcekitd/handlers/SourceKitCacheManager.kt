/*
 * Project-level service exposing a cache keyed by string whose values map text ranges to strings.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

interface SourceKitCacheManager {
  val typeCache: SourceKitCache<String, Map<TextRange, String>>

  companion object {
    @JvmStatic
    fun getInstance(project: Project) : SourceKitCacheManager = project.service()
  }
}
