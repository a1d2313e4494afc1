/*
 * Finds the Xcode clang executable and runs it in the background with --version to get a numeric
 * version, which this application service caches. The path is resolved lazily and only once.
 * discoverClangVersion starts the process, parseClangVersion turns its output into major*10+minor
 * (or -1 on any failure), and the resulting future is kept in a volatile field. Readers of
 * clangVersion get -1 until that future completes. A future that ended exceptionally is treated as
 * absent, so the next discovery retries.
 */
package com.jetbrains.cidr.xcode

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.application
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.lang.OCLog.LOG
import com.jetbrains.cidr.lang.workspace.RunAfterOCWorkspaceIsLoaded
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.TestOnly

@Service(value = [Service.Level.APP])
class XcodeClang : Disposable {
  override fun dispose() {
    // Only a discovery still in progress is cancelled; a completed future is left in place.
    clangVersionCache?.takeIf { !it.isDone }?.cancel(true)
  }

  /**
   * Yields -1 while discovery is unset, still running or failed, so reading it never blocks.
   */
  private val cachedClangVersion: Int
    get() = getClangVersionCache()?.takeIf { it.isDone }?.get() ?: -1

  companion object {
    const val CLANG_IN_USR_BIN = "usr/bin/clang"
    const val CLANG_IN_TOOLCHAIN = "Toolchains/XcodeDefault.xctoolchain/usr/bin/clang"
    const val NO_ARC_MODE_OPTION = "-fno-objc-arc"
    const val ARC_MODE_OPTION = "-fobjc-arc"

    private const val timeout = 10000

    private val instance
      get() = application.service<XcodeClang>()

    @JvmStatic
    val clangVersion: Int
      get() = instance.cachedClangVersion

    @JvmStatic
    val clangPath: String?
      get() = instance.clangPathCache

    fun waitForClangVersion() {
      try {
        // Waits at most ten seconds; after a timeout the future keeps running and clangVersion
        // reads -1 until it finishes.
        instance.discoverClangVersion().get(10_000L, TimeUnit.MILLISECONDS)
      } catch (e: TimeoutException) {
        // just got stuck somewhere discovering clangVersion
      } catch (e: CancellationException) {
        throw ProcessCanceledException()
      } catch (e: Throwable) {
        LOG.error(e)
      }
    }

    @TestOnly
    fun unsafeSetClangVersion(clangVersion: Int?) {
      // Passing null clears the cache, so the next discovery starts again.
      instance.clangVersionCache = clangVersion?.let { CompletableFuture.completedFuture(it) }
    }
  }

  @Volatile
  private var clangVersionCache: CompletableFuture<Int>? = null

  private fun getClangVersionCache(): CompletableFuture<Int>? {
    return clangVersionCache?.takeIf { !it.isCompletedExceptionally }
  }

  /**
   * Synchronized so that concurrent callers share one future rather than launching clang twice; an
   * existing non-failed future is reused.
   */
  @Synchronized
  private fun discoverClangVersion(): CompletableFuture<Int> =
    getClangVersionCache()
    ?: AppExecutorUtil.getAppExecutorService()
      .let { appExecutorService -> CompletableFuture.supplyAsync(::runClangVersion, appExecutorService) }
      .thenApply(::parseClangVersion)
      .also { clangVersionCache = it }

  private fun runClangVersion(): ProcessOutput? {
    // Without a clang path no process is started, and parsing then yields -1.
    val clangPath = clangPathCache ?: return null
    try {
      val cl = GeneralCommandLine()
        .withExePath(clangPath)
        .withParameters("--version")

      return ExecUtil
        .execAndGetOutput(cl, timeout)
    }
    catch (e: ExecutionException) {
      LOG.warn("Cannot determine clang version", e)
      return null
    }
  }

  /**
   * A timeout, any stderr output, or an empty or non-matching first line all end in the catch
   * below, which returns -1.
   */
  private fun parseClangVersion(result: ProcessOutput?): Int {
    if (result == null) return -1
    return try {
      if (result.isTimeout) {
        throw ExecutionException(AppCodeBundle.message("dialog.message.process.timed.out"))
      }

      val err = result.stderr.trim()
      if (err.isNotEmpty()) {
        throw ExecutionException(err)
      }

      var version = getVersionString(result)
      if (StringUtil.isEmptyOrSpaces(version)) throw ExecutionException(AppCodeBundle.message("dialog.message.clang.returned.empty.version"))
      val pattern = Pattern.compile("Apple (LLVM|clang) version ([0-9]+)\\.([0-9]+).*")
      val m = pattern.matcher(version)
      if (!m.matches()) {
        throw ExecutionException(AppCodeBundle.message("dialog.message.bad.format.clang.version", version))
      }
      // Example: "Apple clang version 12.0.5 (clang-1205.0.22.9)" gives groups 12 and 0, so
      // 12*10+0 = 120.
      version = "${Integer.parseInt(m.group(2)) * 10 + Integer.parseInt(m.group(3))}"

      LOG.info("Clang version is $version")
      version.toInt()
    }
    catch (e: ExecutionException) {
      LOG.warn("Cannot determine clang version", e)
      -1
    }
  }

  private fun getVersionString(result: ProcessOutput): String {
    var version = result.stdout.trim()
    // Only the first line is kept, since it carries the version text that the pattern must match
    // in full.
    val newlinePos = version.indexOf("\n")
    if (newlinePos != -1) {
      version = version.substring(0, newlinePos)
    }
    return version
  }

  /**
   * PUBLICATION mode may run discoverClangPath more than once under contention but publishes a
   * single result; a null result is cached as well.
   */
  private val clangPathCache by lazy(LazyThreadSafetyMode.PUBLICATION, ::discoverClangPath)

  private fun discoverClangPath(): String? {
    val xcode = Xcode.getInstance()
    // Tries the Xcode usr/bin clang, then the default toolchain clang, then the appcode.clang.path
    // system property, keeping each candidate only if that file exists.
    return xcode.getSubFile(CLANG_IN_USR_BIN).takeIf { it.exists() }?.path ?: xcode.getSubFile(CLANG_IN_TOOLCHAIN).takeIf { it.exists() }?.path
        ?: System.getProperty("appcode.clang.path")?.takeIf { File(it).exists() }
  }

  class Initializer : RunAfterOCWorkspaceIsLoaded {
    override fun runActivity(project: Project) = waitForClangVersion()
  }
}
