package com.jetbrains.swift.swiftpm.execution.testing.xctest

import com.intellij.openapi.components.service
import java.io.File

/**
 * The application-level service that holds the path to the xctest binary from the currently attached Xcode.
 */
interface XcodeXCTestBinaryPathProvider  {
  fun getPath(): File?

  fun initialize() {}

  companion object {
    fun getInstance(): XcodeXCTestBinaryPathProvider {
      return service<XcodeXCTestBinaryPathProvider>()
    }
  }
}
