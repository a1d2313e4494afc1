/*
 * Runs the `swiftCacheInfo` starter through the launcher's main class in a child JVM, because the
 * starter ends the process it runs in. The last nonblank line it prints and the text of the
 * version file it writes under the target folder must both equal
 * `SwiftCachedResolveSerializer.VERSION`.
 */
package com.jetbrains.swift

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveSerializer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/** The `swiftCacheInfo` starter as the launcher runs it (in its own process: the starter ends the process). */
class SwiftCacheInfoStarterTest {
  @Test
  fun `prints the resolve cache serializer's version and writes it into the folder named`() {
    val dir = Files.createTempDirectory("cacheinfo").toFile()
    val target = File(dir, "out")
    val java = File(System.getProperty("java.home"), "bin/java").path
    // The child uses this JVM's java binary and class path. Its stderr is discarded, so only
    // stdout lines are compared.
    val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.intellij.idea.Main", "swiftCacheInfo", target.path)
      .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    // Reading all of stdout before `waitFor` keeps the child from blocking on a full pipe.
    val out = process.inputStream.bufferedReader().readText().lines().filter { it.isNotBlank() }
    assertEquals(0, process.waitFor())
    val version = SwiftCachedResolveSerializer.VERSION.toString()
    // The whole output list is passed as the failure message, so a mismatch shows everything the
    // starter printed.
    assertEquals(version, out.last(), out.toString())
    assertEquals(version, File(target, "resolve_serializer_version.txt").readText())
    dir.deleteRecursively()
  }
}
