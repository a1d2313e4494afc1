/*
 * Builds a headless project environment on top of a given application environment. During
 * construction it registers XcodeProjectTrackers as a project service and installs an empty
 * CoreXcodeWorkspace for the project.
 */
package com.jetbrains.cidr.xcode

import com.intellij.core.CoreApplicationEnvironment
import com.intellij.core.CoreProjectEnvironment
import com.intellij.openapi.Disposable
import com.jetbrains.cidr.xcode.model.CoreXcodeWorkspace
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers

@Suppress("UnstableApiUsage")
class CoreXcodeProjectEnvironment(parentDisposable: Disposable,
                                  applicationEnvironment: CoreApplicationEnvironment)
    : CoreProjectEnvironment(parentDisposable, applicationEnvironment) {
    init {
        project.registerService(XcodeProjectTrackers::class.java)

        CoreXcodeWorkspace.setInstance(project, CoreXcodeWorkspace.EMPTY())
    }
}
