/*
 * Hands the jobs to the companion's awaitTerminationAll and suspends until that call returns.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.jetbrains.swift.codeinsight.highlighting.PrebuildManager.Companion.awaitTerminationAll
import kotlinx.coroutines.Job

private suspend fun awaitChildrenTermination(children: List<Job>) =
  children.awaitTerminationAll()
