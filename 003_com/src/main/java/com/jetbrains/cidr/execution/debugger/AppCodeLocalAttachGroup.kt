/*
 * Presentation group returned by AppCodeAttachDebuggerProvider, listing each attachable process by
 * its executable display name with the application icon, under a localized group title.
 */
package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.process.ProcessInfo
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.attach.XAttachPresentationGroup
import com.jetbrains.cidr.AppCodeBundle
import javax.swing.Icon

object AppCodeLocalAttachGroup : XAttachPresentationGroup<ProcessInfo> {
    override fun getItemDisplayText(project: Project, info: ProcessInfo, dataHolder: UserDataHolder) =
        info.executableDisplayName

    override fun getItemIcon(project: Project, info: ProcessInfo, dataHolder: UserDataHolder): Icon =
        AllIcons.RunConfigurations.Application

    /**
     * Plain String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
     */
    override fun compare(o1: ProcessInfo, o2: ProcessInfo) =
        o1.executableDisplayName.compareTo(o2.executableDisplayName)

    override fun getOrder() = 0

    override fun getGroupName() = AppCodeBundle.message("debug.localAttach.localGroupTitle")
}
