/*
 * Looks up Xcode file types by file name through AppleFileTypeManager and checks each result's id
 * and flags. Model.XCDATAMODELD shows that case does not matter. README, which has no extension,
 * yields null.
 */
package com.jetbrains.cidr.xcode.frameworks

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AppleFileTypeManagerTest {
  @Test
  fun findsXcodeFileTypesOfNames() {
    val manager = AppleFileTypeManager()

    val swift = manager.findFileTypeByFilename("main.swift")!!
    assertEquals("sourcecode.swift", swift.id)
    assertTrue(swift.isSourceCode && swift.isTextFile && !swift.isHeader)

    assertTrue(manager.findFileTypeByFilename("Bridging-Header.h")!!.isHeader)
    assertTrue(manager.findFileTypeByFilename("UIKit.framework")!!.isFrameworkWrapper)
    assertEquals("wrapper.xcdatamodeld", manager.findFileTypeByFilename("Model.XCDATAMODELD")!!.id)
    assertTrue(manager.findFileTypeByFilename("Info.plist")!!.isPlist)
    assertFalse(manager.findFileTypeByFilename("Hello.app")!!.isTextFile)
    assertNull(manager.findFileTypeByFilename("README"))
  }
}
