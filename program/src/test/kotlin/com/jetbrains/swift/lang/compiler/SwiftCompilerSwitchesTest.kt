/*
 * Checks the Swift compiler kind directly, without the command loop: the language kind it resolves
 * from a command line, the switches its builder produces, and the compiler instance it makes for
 * swiftc. The second test loads the plugin registry and checks that a .swift file gets the Swift
 * file type and language kind, by file and by extension.
 */
package com.jetbrains.swift.lang.compiler

import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder
import com.jetbrains.cidr.lang.workspace.compiler.TempFilesPool
import com.jetbrains.swift.languageKind.SwiftLanguageKind
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.io.File

class SwiftCompilerSwitchesTest {
  @Test
  fun swiftKindCompilesHeadersAsCppWithPackageMacro() {
    // A command line that compiles main.swift resolves to the Swift language kind.
    assertSame(SwiftLanguageKind, SwiftCompilerKind.resolveLanguage(listOf("-c", "main.swift")))
    val switches = SwiftCompilerKind.getSwitchBuilder(CidrSwitchBuilder()).withLanguageKind(SwiftLanguageKind).build()
    // For the Swift kind the builder gives the SWIFT_PACKAGE define and `-x c++`, so headers are
    // compiled as C++.
    assertEquals(listOf("-DSWIFT_PACKAGE", "-x", "c++"), switches)

    val compiler = SwiftCompilerKind.getCompilerInstance(File("/usr/bin/swiftc"), File("."), com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment(), TempFilesPool())
    // The instance made for /usr/bin/swiftc runs /usr/bin/clang.
    assertEquals(File("/usr/bin/clang"), compiler.executable)
    // The instance's own builder gives only the define, without `-x c++`.
    assertEquals(listOf("-DSWIFT_PACKAGE"), compiler.getSwitchBuilder().build())
  }

  @Test
  fun swiftFilesGetTheSwiftTypeAndLanguageKindThroughPluginXml() {
    // The registry is loaded before the file is made, so that the Swift file type and language
    // kind are registered when they are looked up.
    com.intellij.idea.PluginRegistry.load()
    val dir = java.nio.file.Files.createTempDirectory("swiftkind")
    val file = com.intellij.openapi.vfs.VirtualFile(java.nio.file.Files.writeString(dir.resolve("main.swift"), "print(1)\n"))
    assertSame(com.jetbrains.swift.lang.parser.SwiftFileType.INSTANCE, file.fileType)
    assertSame(SwiftLanguageKind, com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator.getSpecifiedLanguage(null, file))
    // The extension matches regardless of case: "Main.SWIFT" is still Swift.
    assertSame(SwiftLanguageKind, com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator.getLanguageByExtension(null, "Main.SWIFT"))
    // A `.m` file still maps to Objective-C.
    assertEquals(com.jetbrains.cidr.lang.CLanguageKind.OBJ_C, com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator.getLanguageByExtension(null, "a.m"))
  }
}
