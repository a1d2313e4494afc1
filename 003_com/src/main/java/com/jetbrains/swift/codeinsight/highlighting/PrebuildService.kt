/*
 * Runs the bundled prebuild tool for an Xcode workspace as a background task and reports success
 * as a Boolean to a suspended caller. prebuild wraps a Task.Backgroundable in a cancellable
 * coroutine, and the task calls runPrebuild, which builds the command line, waits for remote
 * dependencies, runs the process and notifies the project's Xcode trackers. A test-only process
 * listener, kept in shared object state, is attached to each launched process while it is set.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.OCPathManager
import com.jetbrains.cidr.execution.CidrExecUtil
import com.jetbrains.cidr.execution.CidrRunProcessUtil
import com.jetbrains.cidr.execution.build.CidrBuild
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.XcodeBuildFramework
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.jetbrains.annotations.TestOnly

object PrebuildService {
  internal val LOG = Logger.getInstance(PrebuildService::class.java)

  /**
   * Read once per run in runPrebuild; null means no extra listener is attached.
   */
  private var myPrebuildProcessListener: ProcessListener? = null

  @JvmStatic
  @TestOnly
  fun setPrebuildProcessListener(value: ProcessListener?) {
    myPrebuildProcessListener = value
  }

  suspend fun prebuild(info: PrebuildInfo): Boolean = suspendCancellableCoroutine {
    cont: CancellableContinuation<Boolean> ->
    LOG.debug("Scheduling asynchronous prebuild task")

    val task = object : Task.Backgroundable(info.project, AppCodeBundle.message("prebuild.progress")) {
      override fun run(indicator: ProgressIndicator) {
        // Cancelling the waiting coroutine cancels this indicator, so the checkCanceled calls in
        // runPrebuild throw.
        cont.invokeOnCancellation { indicator.cancel() }
        // runCatching turns any exception, cancellation included, into a failed Result that
        // resumes the caller by throwing; a normal return resumes it with the Boolean.
        runCatching {
          runPrebuild(info)
        }.let {
          cont.resumeWith(it)
        }
      }
    }

    // Silent requests and headless runs get a plain indicator with no visible progress; otherwise
    // the task title is shown in the UI.
    val indicator = when {
      info.silent ||
      ApplicationManager.getApplication().isHeadlessEnvironment -> ProgressIndicatorBase()
      else -> BackgroundableProcessIndicator(task) as ProgressIndicatorBase
    }

    ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, indicator)
  }

  private fun runPrebuild(info: PrebuildInfo): Boolean {
    LOG.debug("runPrebuild")

    ProgressManager.checkCanceled()
    val xcode = Xcode.getInstance()
    // Arguments are positional, so a missing sdkVariant is passed as an empty argument to keep the
    // later ones in place.
    val cl = GeneralCommandLine(
      OCPathManager.getBinFile("prebuild").absolutePath,
      info.workspacePath,
      info.derivedDataPath,
      info.schemeName,
      info.buildConfigurationName,
      info.canonicalSdkName,
      info.sdkVariant ?: "",
      info.arch,
      xcode.getApplicationContentsSubFilePath("Frameworks")
    )
    if (LOG.isDebugEnabled) {
      cl.addParameters("-IDEIndexingLogLevel", "100", "-IDERunContextManagerLogLevel", "100")
    }
    // DYLD_FRAMEWORK_PATH gets the macOS platform frameworks when that platform is found, then
    // Xcode's Frameworks and SharedFrameworks.
    val macPlatform = AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.MACOS)
    if (macPlatform != null) {
      CidrExecUtil.appendSearchPath(cl.environment, "DYLD_FRAMEWORK_PATH", macPlatform.getRootSubFilePath("Developer/Library/Frameworks"))
    }
    CidrExecUtil.appendSearchPath(cl.environment, "DYLD_FRAMEWORK_PATH", xcode.getApplicationContentsSubFilePath("Frameworks"))
    CidrExecUtil.appendSearchPath(cl.environment, "DYLD_FRAMEWORK_PATH", xcode.getApplicationContentsSubFilePath("SharedFrameworks"))
    xcode.applySystemVersionCompat(cl)

    val handler = CapturingProcessHandler.Silent(cl)

    val listener = myPrebuildProcessListener
    if (listener != null) {
      handler.addProcessListener(listener)
    }

    val indicator = CidrRunProcessUtil.getProgressIndicator()
    XcodeBuildFramework.getInstance().waitForSwiftRemoteDependencies(info.project, indicator)

    // The run is bounded by a timeout of 600_000; out.isTimeout below tells whether it was hit.
    val out = CidrRunProcessUtil.runProcess(handler, indicator, 600_000)
    indicator?.checkCanceled()
    CidrRunProcessUtil.getProgressIndicator()?.run {
      isIndeterminate = false
      fraction = 1.0
    }

    val topic = XcodeProjectTrackers.getInstance(info.project)
    
    // On success the temp directory, if there is one, is refreshed first, and trackers hear
    // buildFinished only after that and only while the project is open; on failure they hear it at
    // once.
    return if (out.exitCode == 0) {
      CidrBuild.refreshFiles(listOfNotNull(info.projectTempDir)) {
        if (!info.project.isDisposed) {
          topic.buildFinished()
        }
      }

      LOG.debug(out.stderr)

      true
    }
    else {
      topic.buildFinished()

      val msg = "Error launching prebuild (timeout = " + out.isTimeout + "):\n" + cl + "\n" + out.stderr
      // A timeout is logged as a warning and any other nonzero exit as an error, each with the
      // full command line and stderr.
      if (out.isTimeout) {
        LOG.warn(msg)
      }
      else {
        LOG.error(msg)
      }
      false
    }
  }
}
