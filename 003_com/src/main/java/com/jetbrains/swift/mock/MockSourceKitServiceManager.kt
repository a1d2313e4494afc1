/*
 * Lets a test install a SourceKitService for one task only; sourceKit returns it during that task
 * and null at any other time.
 */
package com.jetbrains.swift.mock

import com.jetbrains.swift.sourcekitd.SourceKitService
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import java.io.File

@Suppress(names = ["INVISIBLE_MEMBER"])
class MockSourceKitServiceManager : SourceKitServiceManager() {
  private var service: SourceKitService? = null

  fun with(service: SourceKitService, task: () -> Unit) {
    this.service = service
    try {
      task()
    } finally {
      // This runs even when task throws, so a failing test cannot leave its service installed.
      this.service = null
    }
  }

  override fun getToolchainDir(): File? = null

  override val sourceKit: SourceKitService?
    get() = service
}
