/*
 * Extension point that lets plugins mark a project as hybrid; the companion returns true if any
 * registered extension says so, and false when none are registered.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface XcodeHybridModelHelper {
    fun isHybrid(project: Project): Boolean

    companion object {
        private val EP = ExtensionPointName.create<XcodeHybridModelHelper>("appcode.hybridModelHelper")

        fun isHybrid(project: Project) = EP.extensionList.any { it.isHybrid(project) }
    }
}
