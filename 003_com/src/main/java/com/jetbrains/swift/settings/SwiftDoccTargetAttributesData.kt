/*
 * Describes one DocC target as reported by the attributes provider: its names, build system,
 * archive location, catalog and the options a user may configure. It derives a default hosting
 * base path and a default minimum access level. Equality and hashing use the identity and location
 * fields only.
 */
package com.jetbrains.swift.settings

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel

import java.io.File
import java.nio.file.Path

import org.jetbrains.annotations.Nls

data class SwiftDoccTargetAttributesData(
    val id: String,
    val projectName: String,
    val targetName: String,
    @Nls val buildSystem: String,
    val isExecutable: Boolean,
    val archiveDirectoryLocation: Path,
    val doccCatalog: File?,
    val configurableOptions: Set<SwiftDoccTargetSettingsData.Options>
) {
    /**
     * Skips a level when it repeats the name below it. For workspace App, project Kit and target
     * Kit, App differs from Kit and adds "App/", while the project matches the target and is
     * skipped, giving "App/Kit". When all three are Kit, the result is just "Kit".
     */
    fun defaultHostingBasePath(workspace: Project): String {
        val builder = StringBuilder()
        if (workspace.name != projectName) {
            builder.append(workspace.name)
            builder.append("/")
        }
        if (projectName != targetName) {
            builder.append(projectName)
            builder.append("/")
        }
        builder.append(targetName)
        return builder.toString()
    }

    /**
     * Executable targets default to internal symbols, and all other targets default to public.
     */
    fun defaultMinimumAccessLevel() = if (isExecutable) SwiftAccessLevel.INTERNAL else SwiftAccessLevel.PUBLIC

    // buildSystem and configurableOptions are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SwiftDoccTargetAttributesData

        if (id != other.id) return false
        if (projectName != other.projectName) return false
        if (targetName != other.targetName) return false
        if (isExecutable != other.isExecutable) return false
        if (archiveDirectoryLocation != other.archiveDirectoryLocation) return false
        if (doccCatalog != other.doccCatalog) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + projectName.hashCode()
        result = 31 * result + targetName.hashCode()
        result = 31 * result + isExecutable.hashCode()
        result = 31 * result + archiveDirectoryLocation.hashCode()
        // Hashes the catalog's absolute path, which stays consistent with equals because File
        // objects that are equal share the same path and so the same absolute path.
        result = 31 * result + (doccCatalog?.absolutePath?.hashCode() ?: 0)
        return result
    }
}
