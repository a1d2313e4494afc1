/*
 * Debug process that attaches LLDB to a process already running on a device, found by its pid,
 * instead of launching it. It keeps the setup of AppCodeIPhoneDebugProcess and replaces only how
 * the inferior is created, passing on the bundle or executable path and search paths it was built
 * with.
 */
package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.BuildConfiguration
import com.jetbrains.cidr.execution.Installer
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import java.io.File

open class AppCodeIPhoneAttachDebugProcess(
  parameters: RunParameters,
  device: AMDevice,
  session: XDebugSession,
  private val myPid: Int,
  private val myBundleOrExecutablePath: String?,
  private val myExecutableSearchPaths: String?,
  consoleBuilder: TextConsoleBuilder?,
  backendFilterProvider: ConsoleFilterProvider,
  allowConcurrentSessions: Boolean
) : AppCodeIPhoneDebugProcess(
  parameters, device, session, consoleBuilder, backendFilterProvider, allowConcurrentSessions) {

  /**
   * Detaching is reported as the default way to end this session.
   */
  override fun isDetachDefault() = true

  override fun createInferior(
    driver: LLDBDriver,
    installer: Installer,
    sysroot: File?,
    pathMappings: List<DebuggerDriver.PathMapping>,
    installedCommandLine: GeneralCommandLine
  ): DebuggerDriver.Inferior {
    // A null path or architecture id becomes an empty string before it reaches the driver, while
    // the search paths pass through as given, null included.
    return driver.loadForRemoteAttach(
      StringUtil.notNullize(myBundleOrExecutablePath),
      StringUtil.notNullize(myRunParameters.getArchitectureId()),
      installedCommandLine,
      myPid,
      sysroot,
      pathMappings,
      myExecutableSearchPaths
    )
  }

  companion object {
    /**
     * Returns the configuration build directory's absolute path only when the build configuration
     * has one and it exists on disk, otherwise null.
     */
    fun getExecutableSearchPath(buildConfiguration: BuildConfiguration): String? {
      val configurationBuildDir = buildConfiguration.getConfigurationBuildDir() ?: return null
      return if (configurationBuildDir.exists()) configurationBuildDir.absolutePath else null
    }
  }
}
