/*
 * Combines one DocC target's stored overrides with its fixed attributes and exposes each option as
 * its effective value: the stored override if one exists, otherwise a default from the attributes
 * or a constant. The companion finds a target by id in the project-wide settings and can retry
 * after a reload. getDefaultInstance builds a target with no overrides and no configurable
 * options. The render methods turn the effective values into a build-setting map or argument
 * lists.
 */
package com.jetbrains.swift.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import java.io.File
import java.nio.file.Path

class SwiftDoccTargetSettings(
    val project: Project,
    private val settings: SwiftDoccTargetSettingsData,
    private val attributes: SwiftDoccTargetAttributesData,
) {
    val projectName: String
        get() = attributes.projectName
    val targetName: String
        get() = attributes.targetName
    val buildSystem: String
        get() = attributes.buildSystem
    val archiveRoot: Path
        get() = attributes.archiveDirectoryLocation

    /**
     * Only options in the attributes' configurable set report true, so a default instance reports
     * false for every option.
     */
    fun canConfigure(option: SwiftDoccTargetSettingsData.Options): Boolean {
        return attributes.configurableOptions.contains(option)
    }

    // Values equal to the target's default are stored as null so the default keeps applying.
    var CATALOG_DIR: String?
        get() {
            // Without an override this falls back to the catalog file's absolute path, and it is
            // null when there is neither an override nor a catalog.
            return settings.catalogDir ?: attributes.doccCatalog?.absolutePath
        }
        set(value) {
            if (value == attributes.doccCatalog?.absolutePath) {
                settings.catalogDir = null
            } else {
                settings.catalogDir = value
            }
        }

    var HOSTING_BASE_PATH: String
        get() {
            return settings.hostingBasePath ?: attributes.defaultHostingBasePath(project)
        }
        set(value) {
            if (value == attributes.defaultHostingBasePath(project)) {
                settings.hostingBasePath = null
            } else {
                settings.hostingBasePath = value
            }
        }

    var MINIMUM_ACCESS_LEVEL: SwiftAccessLevel
        get() {
            return settings.minimumAccessLevel ?: attributes.defaultMinimumAccessLevel()
        }
        set(value) {
            if (value == attributes.defaultMinimumAccessLevel()) {
                settings.minimumAccessLevel = null
            } else {
                settings.minimumAccessLevel = value
            }
        }

    var INCLUDE_SYNTHESIZED: Boolean
        get() {
            // Synthesized members are included by default, so only false is ever stored, and
            // setting true clears the override.
            return settings.includeSynthesized ?: true
        }
        set(value) {
            if (value) {
                settings.includeSynthesized = null
            } else {
                settings.includeSynthesized = value
            }
        }

    var INCLUDE_SPI: Boolean
        get() {
            // SPI symbols are excluded by default, so only true is stored.
            return settings.includeSpi ?: false
        }
        set(value) {
            if (!value) {
                settings.includeSpi = null
            } else {
                settings.includeSpi = value
            }
        }

    companion object {
        @JvmStatic
        fun getInstance(
            targetId: String,
            project: Project,
            allowUpdate: Boolean = false,
        ): SwiftDoccTargetSettings? {
            // Any exception during lookup or reload is caught and returned as null, the same
            // result as an unknown id.
            return try {
                var allSettings = SwiftDoccSettings.getInstance(project)
                val settings = allSettings.getSettingsForAllTargets(project)[targetId]

                // Not found: optionally reload the settings with updating allowed and look again
                settings ?: if (allowUpdate) {
                    // The reloaded settings are fetched inside a read action and captured through
                    // lateinit so they can be used after the lambda returns.
                    lateinit var settings: SwiftDoccSettings
                    ApplicationManager.getApplication().runReadAction {
                        settings = SwiftDoccSettings.getInstance(project, update = true)
                    }
                    settings.getSettingsForAllTargets(project)[targetId]
                } else null

            } catch (e: Exception) {
                null
            }
        }

        fun getDefaultInstance(
            project: Project,
            targetName: String,
        ): SwiftDoccTargetSettings {
            // With empty overrides every getter yields its default, and the id joins the two
            // names: project App and target Core give App/Core.
            return SwiftDoccTargetSettings(
                project, SwiftDoccTargetSettingsData(),
                SwiftDoccTargetAttributesData(
                    id = "${project.name}/$targetName",
                    projectName = project.name,
                    targetName = targetName,
                    buildSystem = "",
                    isExecutable = false,
                    archiveDirectoryLocation = File("/").toPath(),
                    doccCatalog = null,
                    configurableOptions = emptySet(),
                )
            )
        }
    }

    fun renderXcodeBuildDocBuildParameters(): Map<String, String> {
        return mapOf(
            "DOCC_HOSTING_BASE_PATH" to HOSTING_BASE_PATH,
        )
    }

    fun renderSwiftPMParameters(): List<String> = buildList {
        // A flag is added only when a value differs from PUBLIC, true and false respectively, so
        // those defaults produce an empty list.
        if (MINIMUM_ACCESS_LEVEL != SwiftAccessLevel.PUBLIC) {
            add("--minimum-access-level=$MINIMUM_ACCESS_LEVEL")
        }
        if (!INCLUDE_SYNTHESIZED) {
            add("--skip-synthesized-members")
        }
        if (INCLUDE_SPI) {
            add("--include-spi-symbols")
        }
    }

    fun renderDocCParameters(): List<String> = buildList {
        add("--hosting-base-path")
        add(HOSTING_BASE_PATH)
        // When a catalog path exists, it is appended as a bare positional argument after the
        // hosting base path pair.
        CATALOG_DIR?.let { add(it) }
    }
}
