/*
 * Offers debuggers for attaching to running processes on the local machine or on an iOS device.
 * Debuggers come first from every registered AppCodeDebuggerExtension, and only when they all
 * return nothing does the provider fall back to its built-in choice for the host. Every item is
 * shown in AppCodeLocalAttachGroup.
 */
package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachDebuggerProvider
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.execution.debugger.backend.AppCodeLLDBDriverConfiguration
import com.jetbrains.cidr.execution.debugger.remoteAttach.IOSDeviceHost
import com.jetbrains.cidr.execution.debugger.remoteAttach.IOSDeviceRemoteAttachDebugger

class AppCodeAttachDebuggerProvider : XAttachDebuggerProvider {
    override fun isAttachHostApplicable(host: XAttachHost) = host is LocalAttachHost || host is IOSDeviceHost

    override fun getAvailableDebuggers(
        project: Project,
        attachHost: XAttachHost,
        processInfo: ProcessInfo,
        contextHolder: UserDataHolder
    ): List<XAttachDebugger> {
        // Results from all extensions are concatenated in the order the extension point returns
        // them, and a non-empty result from any one replaces the defaults entirely.
        val debuggers = AppCodeDebuggerExtension.EP_NAME.extensions.flatMap {
            it.getAvailableDebuggers(project, attachHost, processInfo, contextHolder)
        }
        return debuggers.ifEmpty { getDefaultDebuggers(project, attachHost) }
    }

    override fun getPresentationGroup() = AppCodeLocalAttachGroup

    companion object {
        fun getLLDBDebugger(project: Project): CidrLocalAttachDebugger {
            return CidrLocalAttachDebugger(AppCodeLLDBDriverConfiguration(project, null, false))
        }

        private fun getDefaultDebuggers(project: Project, host: XAttachHost): List<XAttachDebugger> {
            // A local host yields one LLDB debugger, an iOS device host yields the shared remote
            // attach debugger, and any other host yields an empty list.
            return listOfNotNull(
                if (host is LocalAttachHost) getLLDBDebugger(project) else null,
                if (host is IOSDeviceHost) IOSDeviceRemoteAttachDebugger.INSTANCE else null
            )
        }
    }
}
