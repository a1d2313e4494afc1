/*
 * Serves as the installer for attaching to an extension that is already running. install()
 * installs nothing. It starts a debug server on the device, stores the server's id and socket as
 * user data on the given command line, and returns that same command line object. The executable
 * file is returned exactly as it was given.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceUtil
import java.io.File

/**
 * [Installer] that provides arguments to setup debug server and connect backend to it ([DebuggerDriver.DEBUGSERVER_ID] and [DebuggerDriver.DEBUGSERVER_SOCKET])
 */
class AppCodeRemoteAttachInstaller(private val project: Project,
                                   private val myExecutableFile: File,
                                   private val device: AMDevice,
                                   private val myCommandLine: GeneralCommandLine
) : Installer {
  override fun install(): GeneralCommandLine {
    // The pair holds the debug server id first and its socket second, matching the two keys set
    // below.
    val debugServerIdAndSocketPair = AMDeviceUtil.startDebugServer(project, device)
    myCommandLine.putUserData(DebuggerDriver.DEBUGSERVER_ID, debugServerIdAndSocketPair.first)
    myCommandLine.putUserData(DebuggerDriver.DEBUGSERVER_SOCKET, debugServerIdAndSocketPair.second)
    return myCommandLine
  }

  override fun getExecutableFile(): File {
    return myExecutableFile
  }
}
