/*
 * Extends coverage runs of AppCode configurations to physical devices, where the raw LLVM profile
 * is written on the device and must be copied back. It is enabled only when runner settings are
 * CoverageRunnerData and the active execution target's destination platform is a device.
 * patchCommandLine first points RAW_PROFILE_KEY at the profile under the app's home directory.
 * attachToProcess then waits for the process to terminate and, in a non-cancellable background
 * task, downloads that file beside the local coverage data and repoints RAW_PROFILE_KEY at the
 * local copy. The bundle id must already be in the context under BUNDLE_ID_KEY.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageRunnerData
import com.intellij.execution.ExecutionTargetManager
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.TaskInfo
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.execution.AppCodeExecutionTarget
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.BuildDestination
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.CidrRunConfigurationExtensionBase
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.execution.coverage.llvm.LLVMCoverageComposer
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceUtil
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration
import java.io.File

class AppCodeCoverageDeviceExtension : CidrRunConfigurationExtensionBase() {
  override fun isApplicableFor(configuration: OCRunConfiguration<*, *>): Boolean {
    return configuration is AppCodeRunConfiguration
  }

  override fun isEnabledFor(applicableConfiguration: OCRunConfiguration<*, *>,
                            environment: CidrToolEnvironment,
                            runnerSettings: RunnerSettings?): Boolean {
    if (runnerSettings !is CoverageRunnerData) return false

    // The destination comes from the project's active execution target, not from the
    // configuration, so switching targets changes whether this extension is enabled.
    val destination = getDestination(applicableConfiguration as CidrRunConfiguration<*, *>)
    return destination?.platform?.isDevice == true
  }

  private fun getDestination(configuration: CidrRunConfiguration<*, *>): BuildDestination? {
    val executionTarget = ExecutionTargetManager.getActiveTarget(configuration.project)
    return AppCodeExecutionTarget.getDestination(executionTarget)
  }

  override fun patchCommandLine(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                                runnerSettings: RunnerSettings?,
                                environment: CidrToolEnvironment,
                                cmdLine: GeneralCommandLine,
                                runnerId: String,
                                context: ConfigurationExtensionContext) {
    val homeDir = AMDeviceUtil.getHomeDirFromAppEnvironment(cmdLine)
    // This device-side value is replaced by the local copy's path when the download task runs.
    context.putUserData(LLVMCoverageComposer.RAW_PROFILE_KEY, FileUtil.join(homeDir, PROFILE_PATH_ON_DEVICE))
  }

  override fun attachToProcess(configuration: OCRunConfiguration<*, out CidrBuildTarget<*>>,
                               handler: ProcessHandler,
                               environment: CidrToolEnvironment,
                               runnerSettings: RunnerSettings?,
                               runnerId: String,
                               context: ConfigurationExtensionContext) {
    val destination = getDestination(configuration as CidrRunConfiguration<*, *>)!!
    // Without a device, an error is logged and no listener is attached, so nothing is downloaded.
    val device = destination.device ?: run {
      getCidrCoverageLog().error("Failed to get device for destination $destination")
      return
    }

    handler.addProcessListener(object : ProcessAdapter() {
      override fun processTerminated(event: ProcessEvent) {
        // The copy is made only after the process has terminated.
        val task = Runnable {
          val bundleId = context.getUserData(BUNDLE_ID_KEY)
          // A missing bundle id means the configurator never stored one, so the download is
          // skipped.
          if (bundleId == null) {
            getCidrCoverageLog().error("Unknown bundle ID for configuration $configuration ($destination)")
            return@Runnable
          }
          val provider = CidrCoverageDataFileProvider.getInstance(configuration as RunConfiguration, "llvm-cov")!!
          // For a data path like .../CidrCoverage/Proj/MyApp.<ext>, the local profile becomes
          // .../CidrCoverage/Proj/MyApp.profraw, beside the coverage data.
          val profileFile = File(File(provider.getLocalCoverageDataPath(configuration)!!).parentFile, configuration.name + ".profraw")
          // Set before downloadFile runs, replacing the device path stored by patchCommandLine.
          context.putUserData(LLVMCoverageComposer.RAW_PROFILE_KEY, FileUtil.join(profileFile.absolutePath))
          device.downloadFile(PROFILE_PATH_ON_DEVICE, profileFile.absolutePath, true, bundleId)
        }

        // runProcess executes the task in the calling thread with this indicator attached. The
        // TaskInfo makes the task non-cancellable, with no cancel text or tooltip.
        ProgressManager.getInstance().runProcess(
          task,
          BackgroundableProcessIndicator(configuration.project, object : TaskInfo {
            override fun getTitle(): String {
              return CidrCoverageBundle.message("coverage.download.progress")
            }

            override fun isCancellable(): Boolean {
              return false
            }

            override fun getCancelText(): String? {
              return null
            }

            override fun getCancelTooltipText(): String? {
              return null
            }
          }, PerformInBackgroundOption.ALWAYS_BACKGROUND))
      }
    })
  }

  companion object {
    /**
     * The same relative path is joined with the home directory for RAW_PROFILE_KEY and passed as
     * the source path to downloadFile.
     */
    private const val PROFILE_PATH_ON_DEVICE = "/tmp/coverage.profraw"

    @JvmField
    val BUNDLE_ID_KEY: Key<String> = Key<String>("APPCODE_COVERAGE_BUNDLE_ID")
  }
}
