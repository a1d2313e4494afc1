/*
 * Feeds text lines into an XCTest run console through a process handler that never starts a real
 * process, then reads back the test tree and the console text. run sets up the project and the
 * console properties, and attaches the console before starting the handler. It then sends every
 * line as standard error, ends the process with the given exit code and walks the tree depth
 * first. The tests compare a normal xcodebuild test log with one cut short by a crash.
 */
package com.jetbrains.cidr.execution.testing

import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.idea.Main
import com.intellij.idea.ProjectImpl
import com.jetbrains.cidr.execution.testing.unit.AppCodeOCUnitConsoleProperties
import com.jetbrains.cidr.execution.testing.unit.AppCodeOCUnitRunConfigurationType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Files

/**
 * Behind the paid-edition check (no Xcode workspace loads here): an Xcode project's XCTest run console, made by the
 * registered XCTest configuration type's configuration, reads `xcodebuild test`-style output into the test tree.
 */
class XcodeTestOutputTest {
  /** The test tree (each node's name, location and outcome, indented) and the console text of a run that printed [output] and ended with [exitCode]. */
  private fun run(output: String, exitCode: Int): Pair<List<String>, String> {
    val dir = Files.createTempDirectory("xcode")
    // Starts the application on the temp folder and tells it to exit, discarding its output,
    // before the configuration type is looked up below.
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val project = ProjectImpl(dir)
    val configuration = AppCodeOCUnitRunConfigurationType.getInstance().factory.createTemplateConfiguration(project)
    val properties = AppCodeOCUnitConsoleProperties(configuration, DefaultRunExecutor.getRunExecutorInstance(), DefaultExecutionTarget.INSTANCE)
    // Only end reports a chosen exit code; destroying the process reports 1, and detaching only
    // notifies.
    val process = object : ProcessHandler() {
      override fun destroyProcessImpl() = notifyProcessTerminated(1)
      override fun detachProcessImpl() = notifyProcessDetached()
      override fun detachIsDefault() = false
      override fun getProcessInput(): OutputStream? = null
      fun end(exitCode: Int) = notifyProcessTerminated(exitCode)
    }
    // The console is attached before startNotify and before any text, so it sees the whole run.
    val console = SMTestRunnerConnectionUtil.createAndAttachConsole("XCTest", process, properties)
    process.startNotify()
    // lines strips the line breaks, so each one is added back; all output is sent as standard
    // error.
    output.lines().forEach { process.notifyTextAvailable(it + "\n", ProcessOutputTypes.STDERR) }
    process.end(exitCode)

    val lines = mutableListOf<String>()
    fun print(node: SMTestProxy, indent: String) {
      // A defect shows its message and trimmed stack trace when it has a message; a node that is
      // neither defective nor passed shows its state.
      val outcome = when {
        node.isDefect -> "failed" + (node.errorMessage?.let { ": $it at ${node.stacktrace.trim()}" } ?: "")
        node.isPassed -> "passed"
        else -> node.state.toString()
      }
      lines += "$indent${node.name} (${node.locationUrl}): $outcome"
      node.children.forEach { print(it, "$indent  ") }
    }
    // The root itself is left out: suites start unindented, and each deeper level is indented two
    // more spaces.
    console.resultsViewer.testsRootNode.children.forEach { print(it, "") }
    // The console text is trimmed, so a run whose lines all went into the tree gives an empty
    // string.
    return lines to console.text.trim()
  }

  @Test
  fun `xcodebuild test output becomes the test tree with the failure's message and place`() {
    val (lines, console) = run("""
    Test Suite 'All tests' started at 2026-12-17 15:00:00.000
    Test Suite 'GreeterTests.xctest' started at 2026-12-17 15:00:00.001
    Test Suite 'GreeterTests' started at 2026-12-17 15:00:00.002
    Test Case '-[GreeterTests testGreet]' started.
    Test Case '-[GreeterTests testGreet]' passed (0.001 seconds).
    Test Case '-[GreeterTests testFarewell]' started.
    /src/GreeterTests/GreeterTests.m:17: error: -[GreeterTests testFarewell] : failed - not written yet
    Test Case '-[GreeterTests testFarewell]' failed (0.002 seconds).
    Test Suite 'GreeterTests' failed at 2026-12-17 15:00:00.005.
    	 Executed 2 tests, with 1 failure (0 unexpected) in 0.003 (0.004) seconds
    Test Suite 'GreeterTests.xctest' failed at 2026-12-17 15:00:00.006.
    	 Executed 2 tests, with 1 failure (0 unexpected) in 0.003 (0.005) seconds
    Test Suite 'All tests' failed at 2026-12-17 15:00:00.007.
    	 Executed 2 tests, with 1 failure (0 unexpected) in 0.003 (0.006) seconds
    """.trimIndent(), 65)
    // The error line gives the failed test its message, the text after the last " : ", and its
    // stack trace, the whole error line.
    assertEquals(listOf(
      "GreeterTests (ocunit://GreeterTests): failed",
      "  testGreet (ocunit://GreeterTests/testGreet): passed",
      "  testFarewell (ocunit://GreeterTests/testFarewell): failed: failed - not written yet at " +
        "/src/GreeterTests/GreeterTests.m:17: error: -[GreeterTests testFarewell] : failed - not written yet"), lines)
    assertEquals("", console)
  }

  @Test
  fun `a test cut short by a crash is terminated, failing its suite`() {
    // No failed line follows the start, yet the expected tree marks the test failed once the
    // process ends with 65. The suite also fails, located at the test's URL, and the crash line
    // stays in the console.
    val (lines, console) = run("Test Case '-[FormatTests testFormat]' started.\nFatal error: Index out of range", 65)
    assertEquals(listOf("FormatTests (ocunit://FormatTests/testFormat): failed", "  testFormat (ocunit://FormatTests/testFormat): failed"), lines)
    assertEquals("Fatal error: Index out of range", console)
  }
}
