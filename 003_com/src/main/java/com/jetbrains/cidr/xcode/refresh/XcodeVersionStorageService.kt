/*
 * Keeps one Xcode version and path pair in application-level properties, and reports the version
 * of the currently selected installation so callers can compare the two. saveVersion writes both
 * keys, dropSavedVersion removes both, and the savedInstallationVersion getter reads them again on
 * every access.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.cidr.xcode.Xcode

@Service
class XcodeVersionStorageService {
    fun getCurrentInstallationVersion(): XcodeVersion {
        val newInstallation = Xcode.getInstance().installation
        return XcodeVersion.fromInstallation(newInstallation)
    }

    val savedInstallationVersion: XcodeVersion?
        get() {
            val properties = PropertiesComponent.getInstance()
            // Both keys must be present: if either one is missing, the saved version reads as
            // null, so a half-written pair counts as no saved version.
            val previousVersion = properties.getValue(xcodeVersionKey) ?: return null
            val previousPath = properties.getValue(xcodePathKey) ?: return null
            return XcodeVersion(previousVersion, previousPath)
        }

    fun saveVersion(version: XcodeVersion) {
        val properties = PropertiesComponent.getInstance()
        properties.setValue(xcodeVersionKey, version.version)
        properties.setValue(xcodePathKey, version.path)
    }

    fun dropSavedVersion() {
        val properties = PropertiesComponent.getInstance()
        properties.unsetValue(xcodeVersionKey)
        properties.unsetValue(xcodePathKey)
    }

    companion object {
        private const val xcodeVersionKey = "xcode.version"
        private const val xcodePathKey = "xcode.path"

        fun getInstance(): XcodeVersionStorageService = ApplicationManager.getApplication().service()
    }
}
