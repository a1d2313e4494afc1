/*
 * Runs the host app for application extensions on a device and opens an attach debug session for
 * each extension process it reports. The constructor builds a setup manager whose callbacks start
 * those sessions, forward host output and report host death. A pooled thread then locks the
 * device, installs the host app, stores the resulting command line and only then starts observing
 * extensions, so sessions depend on that install having finished. Destroying or detaching closes
 * the host session and reports termination with exit code -1.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.appExtensions.AppExtensionsDebugInfo
import com.jetbrains.cidr.execution.appExtensions.ApplicationExtensionsSetupManager
import com.jetbrains.cidr.execution.appExtensions.ExtensionsDebuggingHelper
import com.jetbrains.cidr.execution.debugger.AppCodeIPhoneAttachDebugProcess
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.execution.deviceSupport.OCDeviceLog
import java.io.File
import java.io.OutputStream

/**
 * A process handler that runs the **Application Extensions Host App** on a device
 * and starts attach debug sessions for the extensions it launches.
 */
class AppCodeExtensionHostAppProcessHandler(
  private val myProject: Project,
  private val myExtensionExecutableFile: File?,
  private val myRunParameters: AppCodeRunParameters,
  private val myAppExtensionsDebugInfo: AppExtensionsDebugInfo
) : OutputCachingProcessHandler() {
  /**
   * Assigned in init from the name of the build configuration's platform type, then passed to the
   * setup manager.
   */
  private val myPlatformFamilyId: String
  private val myApplicationExtensionsSetupManager: ApplicationExtensionsSetupManager
  private val myDestination: BuildDestination = myRunParameters.destination
  private val myDevice: AMDevice = myDestination.deviceSafe
  /**
   * Written by the pooled install thread and read by doStartExtensionDebugSession, so it is
   * volatile. It stays null until install succeeds.
   */
  @Volatile
  private var myInstalledCommandLine: GeneralCommandLine? = null

  init {
    myPlatformFamilyId = myRunParameters.buildConfiguration.platform.type.platformName
    // The debugging helper is looked up by the device's serial number.
    val extensionsDebuggingHelper = ExtensionsDebuggingHelper.forDevice(myDevice.serialNumber)
    myApplicationExtensionsSetupManager = object : ApplicationExtensionsSetupManager(
      extensionsDebuggingHelper,
      myAppExtensionsDebugInfo,
      false,
      myPlatformFamilyId, myProject
    ) {
      override fun doStartExtensionDebugSession(bundleId: String, pid: Int): XDebugSession {
        val buildConfiguration = myRunParameters.buildConfiguration
        val installedCommandLine = myInstalledCommandLine
        // If a session is requested before install has finished, or after it failed, it fails with
        // an ExecutionException instead of attaching.
        if (installedCommandLine == null) {
          OCDeviceLog.LOG.warn("Attempt to create device extension debug session, whilst container app bundle is not installed")
          throw ExecutionException(
            AppCodeBundle.message("run.extension.failedToStartExtensionDebugSession", bundleId))
        }
        // The explicit extension executable is used when given. Otherwise the host app's exePath
        // is used.
        val extensionExecutable = myExtensionExecutableFile ?: File(installedCommandLine.exePath)

        // This is null when no extension executable was given. It is passed on unchanged to the
        // attach debug process.
        val extensionExePath = myExtensionExecutableFile?.parent

        // The installer reuses the host command line. Its install starts a debug server and
        // attaches that server's id and socket to the command line.
        val installer: Installer = AppCodeRemoteAttachInstaller(
          myProject,
          extensionExecutable, myDevice, installedCommandLine
        )
        // These parameters keep the same destination and build configuration but swap in the
        // remote attach installer.
        val extensionRunParameters = AppCodeRunParameters(
          myDestination,
          installer,
          buildConfiguration,
          false,
          null,
          null,
          false
        )
        // Only a BuildConfiguration yields an executable search path. Any other kind passes null.
        val executableSearchPath = when (buildConfiguration) {
          is BuildConfiguration -> AppCodeIPhoneAttachDebugProcess.getExecutableSearchPath(buildConfiguration )
          else -> null
        }
        // For example, bundle id "ext" with pid 42 gives the tab name "ext (pid 42)".
        val sessionName = "$bundleId (pid $pid)"
        return XDebuggerManager.getInstance(myProject)
          .startSessionAndShowTab(
            sessionName, AllIcons.Actions.StartDebugger, null, false,
            object : XDebugProcessStarter() {
              @Throws(ExecutionException::class)
              override fun start(session: XDebugSession): XDebugProcess {
                val builder = TextConsoleBuilderFactory.getInstance().createBuilder(myProject)
                val consoleBuilder = builder
                val consoleFilter = CidrDebugConsoleFilterProvider(
                  null,
                  OCConsoleBuilder.getProjectBaseDir(myProject))
                val process = AppCodeIPhoneAttachDebugProcess(
                  extensionRunParameters,
                  myDevice,
                  session,
                  pid,
                  extensionExePath,
                  executableSearchPath,
                  consoleBuilder,
                  consoleFilter,
                  true)
                process.start()
                return process
              }
            })
      }

      // Host app output appears as this handler's STDOUT.
      override fun notifyHostAppProcessHandlerTextAvailable(text: String) {
        sendText(text, ProcessOutputTypes.STDOUT)
      }

      // Host app death terminates this handler with exit code -1.
      override fun notifyHostAppProcessHandlerHostAppDied() {
        notifyProcessTerminated(-1)
      }
    }
    // Installing runs off the constructing thread, so creating the handler does not wait for the
    // device.
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        // Install the host app while holding the device lock, then start watching for extension processes.
        myDevice.lock(true)
        myInstalledCommandLine = myRunParameters.installer.install()
        myApplicationExtensionsSetupManager.setupExtensionsObserving()
      }
      catch (e: Exception) {
        val message = AppCodeBundle.message("run.extension.failedToStartExtensionHostAppSession")
        OCDeviceLog.LOG.warn("$message. Error: ${e.localizedMessage}")
        // On failure, termination is reported before the setup manager is given the error message.
        notifyProcessTerminated(-1)
        myApplicationExtensionsSetupManager.handleExecutionError(message)
      }
      finally {
        // The device is unlocked whether install and observing succeed or fail.
        myDevice.unlock()
      }
    }
  }

  /**
   * This handler exposes no input stream, so nothing can be written to the host app.
   */
  override fun getProcessInput(): OutputStream? = null

  override fun destroyProcessImpl() {
    myApplicationExtensionsSetupManager.closeHostAppSession()
    notifyProcessTerminated(-1)
  }

  /**
   * Detaching does the same as destroying: the host session is closed and termination is reported.
   */
  override fun detachProcessImpl() {
    destroyProcessImpl()
  }

  override fun detachIsDefault(): Boolean {
    return myApplicationExtensionsSetupManager.detachIsDefault()
  }
}
