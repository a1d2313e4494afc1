/*
 * Collects what one Xcode build run needs from an XcodeBuildable into a single value. createFrom
 * reads the build configuration, scheme, project metadata, extra build properties and destination,
 * all inside one read action. It then returns them as an XcodeBuildData. A missing scheme aborts
 * the whole step with an ExecutionException.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.execution.ExecutionException
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.util.system.CpuArch
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.BuildConfiguration
import com.jetbrains.cidr.xcode.XCLog
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildConfiguration
import java.io.File

data class XcodeBuildData(
  val buildAction: XcodeBuildAction,
  val projectFile: PBXProjectFile?,
  val xcodeMetaData: XcodeMetaData,
  val scheme: String,
  val configuration: String,
  val buildProperties: Map<String, String>,
  val sdkVariant: String?,
  val destinationPlatformId: String,
  val destinationId: String?,
  val destinationArch: String?,
  val useMacPlaceholderDevice: Boolean
) {

  companion object {

    /**
     * True only when the workspace and its build location settings both exist and
     * isDeterminedByTarget is true; a null workspace or null settings gives false.
     */
    private fun targetDirectoryDefinedInProject(workspace: XCWorkspaceFile?): Boolean {
      val settings = workspace?.buildLocationSettings

      return settings != null && settings.isDeterminedByTarget == true
    }

    @Throws(ExecutionException::class)
    fun createFrom(
      buildAction: XcodeBuildAction,
      buildable: XcodeBuildable,
      customProperties: Map<String, String>
    ): XcodeBuildData {
      // The read action keeps all project model reads consistent; an ExecutionException thrown
      // inside the block propagates to the caller.
      return ApplicationManager.getApplication().runReadAction(ThrowableComputable<XcodeBuildData, ExecutionException> {
        val configuration = buildable.buildConfiguration
        // A Swift package configuration is always built as "Debug", whatever its own name is.
        val configurationName = if (configuration is SwiftPackageManagerBuildConfiguration) "Debug" else configuration.name
        val scheme = buildable.schemeName

        // A missing scheme is logged as an error and then stops the build with a user-facing
        // message that names the buildable.
        if (scheme == null) {
          XCLog.LOG.error("Scheme is not specified for build configuration: $configuration")
          throw ExecutionException(AppCodeBundle.message("dialog.message.scheme.not.specified.for.build.configuration", buildable.displayString))
        }

        val xcodeMetaData = XcodeMetaData.getInstance(buildable.project)
        // The copy leaves the caller's map untouched; custom entries go in first, so SYMROOT,
        // OBJROOT and provider values overwrite the same keys.
        val buildProperties = customProperties.toMutableMap()
        // SYMROOT and OBJROOT are injected only when the workspace does not let targets decide the
        // build location.
        if (!targetDirectoryDefinedInProject(xcodeMetaData.workspaceFile) && configuration is BuildConfiguration) {
          // Resolves the build setting against the project directory and passes it as an absolute path
          fun setupPathFor(property: String): String? {
            val dirValue = configuration.getBuildSetting(property).string
            if (dirValue != null) {
              // For example, "build" with base directory /p/App becomes /p/App/build, while
              // "/tmp/out" is kept as is.
              val absolutePath = if (FileUtil.isUnixAbsolutePath(dirValue)) dirValue else File(VfsUtil.virtualToIoFile(configuration.projectFile.baseDir), dirValue).absolutePath
              return buildProperties.put(property, absolutePath)
            }
            return null
          }
          setupPathFor("SYMROOT")
          setupPathFor("OBJROOT")
        }
        // Providers are applied in extension-list order, so a later provider overrides an earlier
        // one for the same key.
        for (provider in XcodeExternalBuildProvider.EP_NAME.extensionList)
          buildProperties.putAll(provider.getAdditionalBuildProperties(buildable.project))

        var destinationArch: String? = null
        val destinationId: String?
        if (buildable.destination.platform.isMacOS) {
          destinationId = null
          destinationArch = buildable.destination.runArchitecture.toString()
        }
        else {
          val simulator = buildable.destination.simulator
          destinationId = simulator?.udid ?: buildable.destination.device?.deviceIdentifier
        }

        // True only for an arm64 macOS destination when the host is a 64-bit Intel machine.
        val useMacPlaceholderDevice = buildable.destination.platform.isMacOS
                                      && buildable.destination.runArchitecture == ArchitectureValue.arm64
                                      && CpuArch.isIntel64()

        XcodeBuildData(
          buildAction, buildable.projectFile, xcodeMetaData, scheme, configurationName, buildProperties,
          buildable.destination.sdk.variant, buildable.destination.platform.familyIdentifier, destinationId, destinationArch,
          useMacPlaceholderDevice
        )
      })
    }
  }

}
