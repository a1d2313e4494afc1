/*
 * Extension point through which plugins contribute attach debuggers for a host and process, and
 * configure a debug process for a build destination.
 */
package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.execution.BuildDestination

interface AppCodeDebuggerExtension {
    fun getAvailableDebuggers(
        project: Project,
        host: XAttachHost,
        process: ProcessInfo,
        contextHolder: UserDataHolder
    ): List<XAttachDebugger>

    fun configureProcess(project: Project, process: CidrDebugProcess, destination: BuildDestination)

    companion object {
        // AppCodeAttachDebuggerProvider reads every extension registered under this id and falls
        // back to its own debuggers when all of them return empty lists.
        val EP_NAME =
            ExtensionPointName.create<AppCodeDebuggerExtension>("appcode.debuggerExtension")
    }

}
