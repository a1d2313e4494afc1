/*
 * Checks that SourceKitSwitchBuilder emits -DSWIFT_PACKAGE first, then each Clang include switch
 * and its path, each preceded by -Xcc, in the order they were added.
 */
package com.jetbrains.swift.compiler

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SourceKitSwitchBuilderTest {
  @Test
  fun `clang include switches are passed through -Xcc`() {
    val builder = SourceKitSwitchBuilder()
    builder.withSystemIncludePath("/sdk/usr/include")
    builder.withQuoteIncludePath("Sources")
    builder.withForceInclude("Prefix.h")
    assertEquals(
      listOf("-DSWIFT_PACKAGE", "-Xcc", "-isystem", "/sdk/usr/include", "-Xcc", "-iquote", "Sources", "-Xcc", "-include", "Prefix.h"),
      builder.build()
    )
  }
}
