/*
 * Exercises the Swift debugger support without a running debugger: the host is started once, then
 * the support classes are called directly. The first test opens the project and makes a debugger
 * position at the print call. It checks that the SWIFT debugger language maps to
 * SwiftDebuggerLanguageSupport, asks SwiftDebuggerTypesHelper whether casts are needed, and builds
 * an expression code fragment through the one registered editors extension. The second test asks
 * the LLDB driver configuration for a command line and expects it to fail, naming the library path
 * under the configured toolchain.
 */
package com.jetbrains.swift.execution

import com.intellij.execution.ExecutionException
import com.intellij.idea.Main
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.jetbrains.cidr.execution.debugger.CidrDebuggerEditorsExtensionBase
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLanguageSupport
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.swift.execution.debugger.SwiftDebuggerLanguageSupport
import com.jetbrains.swift.execution.debugger.SwiftDebuggerTypesHelper
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.swiftpm.execution.debugger.SwiftLLDBDriverConfiguration
import com.jetbrains.cidr.ArchitectureType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** The Swift debugger support (no debugger backend here): values and positions given to it directly. */
class SwiftDebuggerSupportTest {
  @Test
  fun `casts are needed where the value's type differs from the expression's, fragments are Swift`() {
    val dir = Files.createTempDirectory("debug")
    val text = "let count = 1\nlet name: String? = nil\nfunc f() {\n  print(count)\n}\n"
    Files.writeString(dir.resolve("main.swift"), text)
    // Starts and exits the host once, with its output discarded, before openProject and the
    // platform services below are used.
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val project = Main.openProject(dir)
    val file = LocalFileSystem.getInstance().findFileByPath(dir.resolve("main.swift").toString())!!
    // The position is the offset of "print" inside f, where both count and name are visible.
    val position = XDebuggerUtil.getInstance().createPositionByOffset(file, text.indexOf("print"))
    assertTrue(CidrDebuggerLanguageSupport.forLanguage(DebuggerDriver.StandardDebuggerLanguage.SWIFT) is SwiftDebuggerLanguageSupport)
    // The type lookups run inside a read action. The expected results are false for count as Int,
    // true for count as String, and false for the optional name as String.
    val casts = ReadAction.compute<List<Boolean>, RuntimeException> {
      listOf(SwiftDebuggerTypesHelper.isCastRequired(position, project, "count", "Int"),
             SwiftDebuggerTypesHelper.isCastRequired(position, project, "count", "String"),
             SwiftDebuggerTypesHelper.isCastRequired(position, project, "name", "String"))
    }
    val fragment = ReadAction.compute<String?, RuntimeException> {
      // single() throws unless exactly one editors extension is registered. The fragment's class
      // name and text are joined into one string for the assertion.
      CidrDebuggerEditorsExtensionBase.EP_NAME.extensionList.single()
        .createExpressionCodeFragment(project, "count + 1", position, EvaluationMode.EXPRESSION)?.let { "${it.javaClass.simpleName}: ${it.text}" }
    }
    dir.toFile().deleteRecursively()
    assertEquals(listOf(false, true, false), casts)
    assertEquals("SwiftCodeFragmentImpl: count + 1", fragment)
  }

  @Test
  fun `the toolchain's LLDB is looked for in its library folders, a missing one is reported`() {
    Main.run(listOf(Files.createTempDirectory("debug").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    // The !! makes the test fail at once if no toolchain directory is configured.
    val toolchain = SwiftCompilerSettings.getInstance().swiftToolchainDir!!
    val error = assertThrows(ExecutionException::class.java) {
      // The call is made with an empty anonymous DebuggerDriver and ARM64, and it must throw
      // ExecutionException.
      SwiftLLDBDriverConfiguration(false).createDriverCommandLine(object : DebuggerDriver() {}, ArchitectureType.ARM64)
    }
    // The expected message names usr/lib/swift-lldb/liblldb.so under the toolchain directory, the
    // library the configuration reports as missing.
    assertEquals("The LLDB library of the Swift toolchain is missing: ${File(toolchain, "usr/lib/swift-lldb/liblldb.so")}", error.message)
  }
}
