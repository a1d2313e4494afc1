/*
 * Extension point that lets plugins veto a project name update; the companion reports a veto as
 * soon as any registered extension returns true, and false when none are registered.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface XcodeProjectNameUpdateVeto {
    fun isUpdateVetoed(project: Project): Boolean

    companion object {

        val EP_NAME: ExtensionPointName<XcodeProjectNameUpdateVeto> = ExtensionPointName(
            "appcode.projectNameUpdateVeto"
        )

        fun isUpdateVetoed(project: Project): Boolean {
            return EP_NAME.extensionList.any { it.isUpdateVetoed(project) }
        }

    }
}
