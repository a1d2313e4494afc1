/*
 * Locates the build outputs of a Swift package target built through Xcode inside its derived data
 * directory. The instance properties chain together: first the derived data directory, then the
 * platform-specific Debug products directory under it, then the product file inside that. Any
 * missing step yields null, and missing paths are logged as warnings. Platform, SDK and run
 * architecture come straight from the build destination. The companion functions compute the same
 * build directory from only a project and build configuration, taking the SDK from the active
 * execution target.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.ExecutionTargetManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.build.SwiftPackageManagerXcodeBuildable
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform
import com.jetbrains.cidr.xcode.frameworks.AppleSdk
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.cidr.xcode.model.XcodeProjectsUtil
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildConfiguration
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper
import com.jetbrains.swift.swiftpm.xcode.appendPlatformSpecificName
import com.jetbrains.swift.swiftpm.xcode.hasXcodeProjectDirs
import java.io.File

class SwiftPackageManagerXcodeBuildConfiguration(
    project: Project, buildConfiguration: SwiftPackageManagerBuildConfiguration, resolveConfiguration: OCResolveConfiguration?, destination: BuildDestination
) : SwiftPackageManagerXcodeBuildable(project, buildConfiguration, resolveConfiguration, destination), BaseBuildConfiguration {
    override val sdk: AppleSdk
        get() = destination.sdk

    override val productName: String?
        get() {
            val productFile = this.productFile
            return if (productFile == null) null else FileUtilRt.getNameWithoutExtension(productFile.name)
        }

    /**
     * Returns null when the build directory or resolve configuration is missing. Test targets map
     * to "<targetName>.xctest", while other targets use the product name or fall back to the
     * target name. The file is returned only if it exists on disk, so productName, productFilePath
     * and getExecutableFile also give null before a build.
     */
    override val productFile: File? get() {
        val buildDir = getConfigurationBuildDir() ?: return null
        if (resolveConfiguration == null) {
            return null
        }

        val targetId = buildConfiguration.target.targetId
        val productFilePresentableName = when {
            this.buildConfiguration.target.targetInfo.isTest -> targetId.targetName + ".xctest"
            else -> buildConfiguration.target.productName ?: targetId.targetName
        }

        val productFile = File(buildDir, productFilePresentableName)
        return productFile.takeIf { it.exists() } ?: run {
            OCLog.LOG.warn("SPM product file not found at: " + productFile.path)
            null
        }
    }

    /**
     * For test targets the executable sits inside the .xctest bundle. On macOS, a test target Foo
     * resolves to Foo.xctest/Contents/MacOS/Foo; on other platforms it resolves to Foo.xctest/Foo.
     * Non-test targets use the product file itself.
     */
    override fun getExecutableFile(): File? {
        return when (this.buildConfiguration.target.targetInfo.isTest) {
            true -> {
                val executablePath = when {
                    !this.destination.platform.isMacOS -> ""
                    else -> "Contents/MacOS/"
                }
                productFile?.resolve(executablePath + this.buildConfiguration.target.targetId.targetName)
            }
            false -> productFile
        }
    }

    override val productFilePath: String?
        get() = productFile?.path

    override fun getConfigurationBuildPath(): String? = getConfigurationBuildDir()?.absolutePath

    override val platform: ApplePlatform
        get() = this.destination.platform

    override fun getTargetName(): String = this.buildConfiguration.target.name

    override fun getRunArchitecture(): ArchitectureValue = this.destination.runArchitecture

    override fun getConfigurationBuildDir(): File? {
        val derivedDataDir = derivedDataDir ?: return null
        return getConfigurationDir(derivedDataDir, resolveConfiguration)
    }

    override fun getProductFileName(): String? = productFile?.name

    override fun getName(): String = this.buildConfiguration.name

    companion object {
        /**
         * A resolve configuration is required because the products subdirectory under
         * Build/Products is named from it together with the fixed "Debug" configuration.
         */
        fun getConfigurationDir(derivedDataDir: File, resolveConfiguration: OCResolveConfiguration?): File? {
            if (resolveConfiguration == null) {
                return null
            }
            return appendPlatformSpecificName(derivedDataDir.resolve("Build/Products"), "Debug", resolveConfiguration)
        }

        fun getDerivedDataDir(project: Project, packageName: String, hasXcodeProjectDirs: Boolean): File? {
            val metaData = XcodeMetaData.getInstance(project)

            // A workspace derived data directory, when set and present on disk, takes precedence
            // over the hash-based lookup.
            metaData.workspaceDerivedDataDir?.takeIf { it.exists() }?.let {
                return metaData.workspaceDerivedDataDir
            }

            // The hashed path is the project base path, or with Xcode project directories the
            // <packageName>.xcodeproj path inside it. A null base path becomes an empty string.
            val projectBasePath = "${project.basePath ?: ""}" + if (hasXcodeProjectDirs) "/${packageName}.xcodeproj" else ""
            // Strip the leading "/private" so the hash matches the "/var/..." path
            val uniqueProjectHash = XcodeProjectsUtil.getUniqueProjectHash(
                if (projectBasePath.startsWith("/private/var/")) projectBasePath.substring(8) else projectBasePath
            )
            // The directory is named "<projectName>-<hash>" and is accepted only if it exists as a
            // directory.
            val derivedDataName = project.name + "-" + uniqueProjectHash
            val derivedDataDir = metaData.getDerivedDataSubFile(derivedDataName)
            return derivedDataDir.takeIf { it.isDirectory } ?: run {
                OCLog.LOG.warn("SPM derivedDataDir not found at: " + derivedDataDir.path)
                null
            }
        }

        private fun getResolveConfiguration(
            project: Project, config: SwiftPackageManagerBuildConfiguration
        ): OCResolveConfiguration? {
            val targetId = config.target.targetId
            // Returns null when the active execution target is not an AppCodeExecutionTarget or
            // has no SDK.
            val target = ExecutionTargetManager.getActiveTarget(project) as? AppCodeExecutionTarget ?: return null
            val sdk = target.sdk ?: return null
            return SwiftPackageManagerResolveConfigurationHelper.getResolveConfiguration(project, targetId, sdk)
        }

        fun getConfigurationBuildDir(project: Project, config: SwiftPackageManagerBuildConfiguration): File? {
            val hasXcodeProjectDirs = hasXcodeProjectDirs(project)
            val derivedDataDir = getDerivedDataDir(project, config.target.targetId.packageName, hasXcodeProjectDirs) ?: return null
            val resolveConfiguration = getResolveConfiguration(project, config)
            return SwiftPackageManagerXcodeBuildConfiguration.getConfigurationDir(derivedDataDir, resolveConfiguration)
        }
    }

    /**
     * Recomputed on every access through the companion lookup, with no caching.
     */
    private val derivedDataDir: File?
        get() = getDerivedDataDir(project, this.buildConfiguration.target.targetId.packageName, hasXcodeProjectDirs)
}
