/*
 * Pairs a module's content with a module timestamp as one value.
 */
package com.jetbrains.swift.codeinsight.resolve.module

class SwiftModuleContentWithTimestamp(
  val moduleContent: SwiftModuleContent,
  val timestamp: SwiftModuleTimestamp,
)
