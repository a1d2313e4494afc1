/*
 * Exercises the Xcode prebuild scheduler against a `prebuild` script in a temporary folder that
 * `idea.bin.path` points to. The script appends its arguments to calls.txt and exits with the
 * number read from exit-code. The step order matters: a failure is retried, a success is not
 * repeated until the new-header tracker changes, and a finished build counts as done for its
 * configuration. calls.txt must end with exactly three identical invocations.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.idea.Main
import com.jetbrains.cidr.execution.build.XcodeBuildAction
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.xcode.Xcode
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.util.concurrent.CompletableFuture

/**
 * The Xcode prebuild scheduler (behind the paid-edition check: driven on a hand-made prebuild info, the host's bin folder
 * holding a `prebuild` helper that records its arguments and exits with the code it is given).
 */
class PrebuildManagerTest {
  @Test
  fun `a failed prebuild runs again, a done one only after a new header, and a build marks its configuration done`() {
    val dir = Files.createTempDirectory("prebuild")
    Files.writeString(dir.resolve("main.swift"), "let x = 1\n")
    val bin = Files.createTempDirectory("bin").toFile()
    File(bin, "prebuild").apply {
      // `$*` writes all arguments on one line per call. The exit status is read from exit-code at
      // each run, so rewriting that file decides whether the next run fails.
      writeText("#!/bin/sh\necho \"$*\" >> \"$(dirname \"$0\")/calls.txt\"\nexit $(cat \"$(dirname \"$0\")/exit-code\")\n")
      setExecutable(true)
    }
    val exitCode = File(bin, "exit-code")
    val oldBin = System.getProperty("idea.bin.path")
    // The old value is saved so the finally block can restore or clear the property.
    System.setProperty("idea.bin.path", bin.path)
    try {
      // A run with only `exit` starts the host, and the project is then opened directly with
      // `Main.openProject` to reach its workspace and services.
      Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
      val project = Main.openProject(dir)
      val configuration = OCWorkspace.getInstance(project).configurations.first()
      val info = PrebuildInfo(configuration, "macosx14.2", null, "arm64", "/work/App.xcworkspace", "App", "Debug",
                              "/work/DerivedData", null, true)
      val manager = PrebuildManager.getInstance(project)
      val results = runBlocking {
        exitCode.writeText("1")
        // With exit code 1 the script runs and fails, so this call returns false.
        val failed = manager.runPrebuildIfNeeded(info)
        exitCode.writeText("0")
        val retried = manager.runPrebuildIfNeeded(info)
        // After a success with no header change, this call returns true without running the
        // script.
        val kept = manager.runPrebuildIfNeeded(info)
        // Bumping the tracker's modification count stands for a new header, which makes the next
        // call run the script again even after a success.
        manager.newHeaderTracker.incModificationCount()
        val afterHeader = manager.runPrebuildIfNeeded(info)
        listOf(failed, retried, kept, afterHeader, manager.lastPrebuildCompletedSuccessfully(info))
      }
      // The count is bumped again before the build, so any later skip must come from the build,
      // not from an unchanged tracker.
      manager.newHeaderTracker.incModificationCount()
      val build = CompletableFuture<Boolean>()
      // The build future completes with false. The yield still resolves to true, and the next
      // `runPrebuildIfNeeded` returns true without writing a fourth line to calls.txt.
      val yielded = manager.yieldToBuildAsync(configuration, XcodeBuildAction.BUILD_FOR_LAUNCH, build)
      build.complete(false)
      val afterBuild = runBlocking { manager.runPrebuildIfNeeded(info) }
      val frameworks = Xcode.getInstance().getApplicationContentsSubFilePath("Frameworks")
      // The expected arguments are the workspace, derived data, scheme, configuration and SDK,
      // then an empty argument (the double space), the architecture and the Xcode Frameworks path.
      val call = "/work/App.xcworkspace /work/DerivedData App Debug macosx14.2  arm64 $frameworks"
      // In order: the failed run is false, the retry runs and succeeds, the kept call skips, the
      // run after the header change runs again, and the last-success flag is true.
      assertEquals(listOf(false, true, true, true, true), results)
      assertEquals(true, yielded.get())
      assertEquals(true, afterBuild)
      // The three runs are the failure, the retry and the run after the header change.
      assertEquals(listOf(call, call, call), File(bin, "calls.txt").readLines())
    }
    finally {
      // Restoring the system property keeps later code in this JVM from looking in the deleted bin
      // folder.
      if (oldBin == null) System.clearProperty("idea.bin.path") else System.setProperty("idea.bin.path", oldBin)
      bin.deleteRecursively()
      dir.toFile().deleteRecursively()
    }
  }
}
