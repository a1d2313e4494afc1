/*
 * Checks that the Xcode coverage engine's runner turns an llvm-cov JSON export into per-file line
 * hits and rejects any other report type. Each test writes its report to a temp file through read,
 * after the plugin registry has been loaded once for the class.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.idea.PluginRegistry
import com.intellij.rt.coverage.data.LineData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File

/**
 * Behind the paid-edition check (no Xcode run measures coverage here): the Xcode projects' coverage engine reads the
 * report of a coverage run (as `llvm-cov export` writes it) through its runner into per-file line data.
 */
class AppCodeCoverageTest {
  /**
   * The registry is loaded once, before any test runs, so that read can build the engine and its
   * runner.
   */
  companion object {
    @JvmStatic
    @BeforeAll
    fun load() {
      PluginRegistry.load()
    }
  }

  /**
   * Returns null when the runner does not take the file; the temp file is deleted only when the
   * JVM exits.
   */
  private fun read(report: String) =
    AppCodeCoverageEngine().coverageRunner.loadCoverageData(File.createTempFile("coverage", ".json").apply {
      deleteOnExit()
      writeText(report)
    }, null)

  @Test
  fun `the report becomes each file's lines with their hits, skipped code left out`() {
    val data = read("""
      {"type": "llvm.coverage.json.export", "version": "2.0.1", "data": [{"files": [
        {"filename": "/src/App/Greeter.swift", "segments": [
          [1, 38, 2, true, true, false], [2, 19, 0, true, true, false], [4, 4, 2, true, false, false], [6, 2, 0, false, false, false]]},
        {"filename": "/src/Kit/Kit.swift", "segments": [
          [1, 20, 1, true, true, false], [3, 1, 0, false, true, false], [5, 1, 1, true, false, false], [6, 2, 0, false, false, false]]}
      ]}]}
      """.trimIndent())!!
    assertEquals(mapOf(
      "/src/App/Greeter.swift" to listOf("1:2", "2:2", "3:0", "4:0", "5:2", "6:2"),
      "/src/Kit/Kit.swift" to listOf("1:1", "2:1", "6:1")),
      data.classes.mapValues { (_, file) -> file.lines.filterIsInstance<LineData>().map { "${it.lineNumber}:${it.hits}" } })
  }

  @Test
  fun `a file that is not an llvm-cov report gives no data`() {
    // A summary export has a different type, so the runner returns null rather than empty data.
    assertNull(read("""{"type": "llvm.coverage.json.summary", "data": []}"""))
  }
}
