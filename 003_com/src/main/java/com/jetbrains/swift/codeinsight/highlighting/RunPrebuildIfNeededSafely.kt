/*
 * Runs the manager's prebuild-if-needed check, treating ProcessCanceledException as a quiet stop,
 * while other exceptions still propagate.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.progress.ProcessCanceledException

internal suspend fun runPrebuildIfNeededSafely(manager: PrebuildManager, prebuildInfo: PrebuildInfo) {
  try {
    manager.runPrebuildIfNeeded(prebuildInfo)
  } catch (_: ProcessCanceledException) {
    // Ignore
  }
}
