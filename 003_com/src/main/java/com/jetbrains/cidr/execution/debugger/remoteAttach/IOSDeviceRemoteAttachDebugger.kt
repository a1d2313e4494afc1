/*
 * Attaches an LLDB debug session to a process running on an iOS device picked in the attach
 * dialog. attachDebugSession accepts only an IOSDeviceHost, builds run parameters for its device,
 * and reads the selected AppCode run configuration to find a destination for the same device and
 * an executable search path. It then opens a debugger tab whose starter creates and starts the
 * debug process. createRunParameters and createDebugProcess are open hooks for subclasses.
 */
package com.jetbrains.cidr.execution.debugger.remoteAttach

import com.intellij.execution.ExecutionException
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessInfo
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.AppCodeRemoteAttachInstaller
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.CidrDebugConsoleFilterProvider
import com.jetbrains.cidr.execution.Installer
import com.jetbrains.cidr.execution.OCConsoleBuilder
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.AppCodeIPhoneAttachDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.AppCodeLLDBDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import java.io.File

open class IOSDeviceRemoteAttachDebugger protected constructor() : XAttachDebugger {

  companion object {
    /**
     * Shared instance; the constructor is protected, so other code uses this or a subclass.
     */
    val INSTANCE: IOSDeviceRemoteAttachDebugger = IOSDeviceRemoteAttachDebugger()

    @NlsSafe
    private val LLDB_NAME = "LLDB"
  }

  override fun getDebuggerDisplayName(): String {
    return LLDB_NAME
  }

  @Throws(ExecutionException::class)
  override fun attachDebugSession(project: Project, attachHost: XAttachHost, processInfo: ProcessInfo) {
    // Any other host type fails the attach before a session or tab is created.
    if (attachHost !is IOSDeviceHost) {
      throw ExecutionException(AppCodeBundle.message("dialog.message.only.ios.devices.supported"))
    }

    val pid = processInfo.pid
    val device = attachHost.device
    val runParameters = createRunParameters(project, device)

    // If nothing is selected or the selection is another configuration type, the safe cast gives
    // null, and buildDestination, likelyBuildConfiguration and execSearchPath all become null in
    // turn.
    val selectedRunConfiguration = (RunManager.getInstance(project).selectedConfiguration?.configuration
                                    as? AppCodeRunConfiguration)
    // The first destination whose device equals the attached device wins; with no match, null is
    // still passed on to getBuildConfiguration.
    val buildDestination = selectedRunConfiguration?.destinations?.find { it.device == device }

    val likelyBuildConfiguration = selectedRunConfiguration?.getBuildConfiguration(buildDestination)
    val execSearchPath = likelyBuildConfiguration?.let {
      AppCodeIPhoneAttachDebugProcess.getExecutableSearchPath(it)
    }

    val sessionName = AppCodeBundle.message(
      "debug.remoteAttach.sessionTitle",
      processInfo.executableDisplayName, pid, attachHost.getDeviceName())

    // runParameters, device, pid and execSearchPath are computed once here and captured by the
    // starter, which runs when the session is created.
    XDebuggerManager.getInstance(project).startSessionAndShowTab(sessionName,
      AllIcons.Actions.StartDebugger,
      null,
      false,
      object : XDebugProcessStarter() {
        override fun start(session: XDebugSession): XDebugProcess {
          val consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(project)
          // Console output is filtered relative to the project base directory.
          val consoleFilter = CidrDebugConsoleFilterProvider(null, OCConsoleBuilder.getProjectBaseDir(project))
          val process = createDebugProcess(runParameters, device, session, pid, execSearchPath, consoleBuilder, consoleFilter)
          // The process is started before it is handed back to the session.
          process.start()
          return process
        }
      })
  }

  /**
   * Hook so subclasses can supply their own IOSRunParameters subtype for the device.
   */
  protected open fun createRunParameters(project: Project, device: AMDevice): IOSRunParameters {
    return IOSRunParameters(project, device)
  }

  /**
   * Hook that builds the attach process; the default passes every argument through to
   * AppCodeIPhoneAttachDebugProcess.
   */
  protected open fun createDebugProcess(parameters: RunParameters,
                                        device: AMDevice,
                                        session: XDebugSession,
                                        pid: Int,
                                        execSearchPath: String?,
                                        consoleBuilder: TextConsoleBuilder?,
                                        consoleFilter: ConsoleFilterProvider): CidrDebugProcess {
    return AppCodeIPhoneAttachDebugProcess(parameters,
      device,
      session,
      pid,
      "",
      execSearchPath,
      consoleBuilder,
      consoleFilter,
      true)
  }

  /**
   * Binds parameters to one project and device; the installer, LLDB driver configuration and
   * architecture are all derived from these two.
   */
  protected open class IOSRunParameters(val project: Project, val device: AMDevice) : RunParameters() {
    override fun getInstaller(): Installer {
      val exePath = ""
      val commandLine = GeneralCommandLine(exePath)
      return AppCodeRemoteAttachInstaller(project, File(exePath), device, commandLine)
    }

    override fun getDebuggerDriverConfiguration(): DebuggerDriverConfiguration = AppCodeLLDBDriverConfiguration(project, null)

    /**
     * The architecture comes from the connected device, not from any build configuration.
     */
    override fun getArchitectureId(): String? {
      return device.cpuArchitecture
    }
  }
}
