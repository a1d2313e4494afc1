/*
 * Hook that SourceKitCompletionHandler implements by waiting until its queued completion requests
 * release their lock.
 */
package com.jetbrains.swift.sourcekitd.handlers

interface SourceKitHighPriorityRequestsRunner {
  fun ensureHighPriorityRequestsAreNotRunning()
}
