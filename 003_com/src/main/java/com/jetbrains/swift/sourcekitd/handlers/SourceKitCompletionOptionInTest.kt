package com.jetbrains.swift.sourcekitd.handlers

/**
 * Test-only switches that alter session reuse in the completion handler.
 */
enum class SourceKitCompletionOptionInTest {
  /**
   * The handler will close existing session and open new one
   */
  IGNORE_ACTIVE_SESSION,

  /**
   * Opening the completion session will throw an emulated exception
   */
  EMULATE_FAILURE
}
