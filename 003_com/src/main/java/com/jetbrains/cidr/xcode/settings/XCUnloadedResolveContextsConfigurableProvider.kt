/*
 * Offers the unloaded-resolve-contexts settings page for a project. The page is offered only when
 * XcodeMetaData reports the effective platform as enabled; otherwise no page is created.
 */
package com.jetbrains.cidr.xcode.settings

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.xcode.model.XcodeMetaData

class XCUnloadedResolveContextsConfigurableProvider(private val project: Project) : ConfigurableProvider() {
    override fun createConfigurable(): Configurable {
        return XCUnloadedResolveContextsConfigurable(project)
    }

    override fun canCreateConfigurable(): Boolean {
        return XcodeMetaData.isEffectivePlatformEnabled()
    }
}
