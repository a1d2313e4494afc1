/*
 * Joins jobs one by one, ignoring any throw so all get joined.
 */
package com.jetbrains.swift.codeinsight.highlighting

import kotlinx.coroutines.Job

private suspend fun awaitTerminationAll(children: Iterable<Job>) {
    children.forEach {
        try {
            it.join()
        } catch (_: Throwable) {}
    }
}
