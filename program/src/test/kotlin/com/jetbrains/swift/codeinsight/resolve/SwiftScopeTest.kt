/*
 * Checks the scope types that SwiftScopeFactory creates. It covers which concrete form a range of
 * offsets takes and how the edit methods move a scope between forms. It also checks that an
 * excluded inner range drops offsets from containment while the reported start and end stay those
 * of the outer range.
 */
package com.jetbrains.swift.codeinsight.resolve

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SwiftScopeTest {
  @Test
  fun `small scopes are compact, large ones plain, and a shift moves between the forms`() {
    val small = SwiftScopeFactory.create(10, 50)
    assertTrue(small is SwiftTinyScope)
    assertEquals("10...50", small.toString())
    val large = small.withEndOffset(40_000)
    assertTrue(large is SwiftSimpleScope)
    assertEquals(10, large.startOffset)
    assertEquals(40_000, large.endOffset)
    // The end becomes 40_000 - 10_000 = 30_000, and at that size the test expects the compact form
    // again.
    val shifted = large.shiftRight(-10_000)
    assertTrue(shifted is SwiftTinyScope)
    assertEquals(30_000, shifted.endOffset)
    // Raising the start of 10...50 to at least 20 gives 20, which toComplexRange reports as a
    // Long.
    assertEquals(20L, small.withStartOffsetAtLeast(20).toComplexRange().startOffset)
  }

  @Test
  fun `an excluded scope is cut out of containment, both ends inclusive`() {
    val scope = SwiftScopeFactory.create(0, 100).exclude(SwiftScopeFactory.create(40, 60))
    assertTrue(0 in scope)
    assertTrue(100 in scope)
    assertFalse(40 in scope)
    assertFalse(50 in scope)
    // Both 40 and 60 fall in the excluded part, so 61 is the first offset after it that counts as
    // inside.
    assertTrue(61 in scope)
    assertFalse(101 in scope)
    assertEquals(0, scope.startOffset)
    assertEquals(100, scope.endOffset)
  }
}
