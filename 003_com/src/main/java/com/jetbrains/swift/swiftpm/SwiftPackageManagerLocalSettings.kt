/*
 * Per-project local settings for the Swift package manager external system. They are stored in the
 * cache file storage and obtained as a project service through getInstance.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemLocalSettings
import com.intellij.openapi.project.Project

@com.intellij.openapi.components.State(name = "SwiftPackageManagerLocalSettings", storages = [Storage(value = "\$CACHE_FILE\$")])
class SwiftPackageManagerLocalSettings(project: Project) :
        AbstractExternalSystemLocalSettings<SwiftPackageManagerLocalSettings.State>(SwiftPackageManagerConstants.SYSTEM_ID, project, State()),
        PersistentStateComponent<SwiftPackageManagerLocalSettings.State> {

    companion object {
        fun getInstance(project: Project): SwiftPackageManagerLocalSettings =
            project.getService(SwiftPackageManagerLocalSettings::class.java)
    }

    /**
     * Delegates all loading to the base class.
     */
    override fun loadState(state: State) {
        super.loadState(state)
    }

    /**
     * Adds no fields; it only gives these settings their own state type.
     */
    class State : AbstractExternalSystemLocalSettings.State()
}
