/*
 * PrebuildInfo collects what a prebuild of a resolve configuration needs: SDK name and variant,
 * architecture, workspace path, scheme, build configuration name, derived data path and project
 * temp directory. The two public create overloads get the SDK and architecture either from an
 * SdkInfo or from the configuration's build settings. Both then pass to the private create, which
 * reads the workspace, scheme and build configuration from XcodeMetaData. The scheme comes from
 * the best-scoring AppCode run configuration for the same target, or else from the configuration's
 * own name.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.frameworks.DestinationPair
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import java.io.File

data class PrebuildInfo(
  val configuration: OCResolveConfiguration,
  val canonicalSdkName: String,
  val sdkVariant: String?,
  val arch: String,
  val workspacePath: String,
  val schemeName: String?,
  val buildConfigurationName: String,
  val derivedDataPath: String,
  val projectTempDir: File?,
  val silent: Boolean
) {

  /**
   * Declared in the class body, so data class equals, hashCode and copy ignore it. It is computed
   * once, when the object is constructed.
   */
  val cacheKey: File? = PrebuildManager.getCacheKey(configuration)
  val project: Project
    get() = configuration.project

  companion object {

    private fun getProjectTempDir(buildSettingsProvider: BuildSettingsProvider): File? {
      return buildSettingsProvider.getBuildSetting("PROJECT_TEMP_DIR").absoluteFile
    }

    /**
     * Always returns an instance with silent set to true; projectTempDir is null when the
     * configuration has no build settings.
     */
    fun create(configuration: OCResolveConfiguration, sdkInfo: SdkInfo): PrebuildInfo {
      val buildSettingsProvider = XcodeMetaData.getInstance(configuration)
        .getBuildSettings(configuration)
        ?.forPrebuild()

      val projectTempDir = buildSettingsProvider?.let { getProjectTempDir(it) }

      return PrebuildInfo.create(configuration, projectTempDir, sdkInfo.sdk, sdkInfo.sdkVariant, sdkInfo.architecture, true)
    }

    /**
     * Returns null when the configuration has no build settings. A missing base SDK or
     * architecture becomes an empty string rather than failing.
     */
    fun create(configuration: OCResolveConfiguration, silent: Boolean): PrebuildInfo? {
      val buildSettings = XcodeMetaData.getInstance(configuration).getBuildSettings(configuration)

      return buildSettings?.let {
        val buildSettingsProvider = it.forPrebuild()

        val projectTempDir = getProjectTempDir(buildSettingsProvider)
        val canonicalSdkName = it.baseSdk?.name ?: ""
        val sdkVariant = it.baseSdk?.variant
        val arch = it.representativeProductArchitecture?.id ?: ""

        return create(configuration, projectTempDir, canonicalSdkName, sdkVariant, arch, silent)
      }
    }

    private fun create(
      configuration: OCResolveConfiguration,
      projectTempDir: File?,
      canonicalSdkName: String,
      sdkVariant: String?,
      arch: String,
      silent: Boolean): PrebuildInfo {

      val xcodeMetaData = XcodeMetaData.getInstance(configuration.project)
      // Prefers the workspace file; otherwise projectOrWorkspaceFile is asserted non-null and
      // throws if absent.
      val workspacePath = xcodeMetaData.workspaceFile?.xcWorkspaceFile ?: xcodeMetaData.projectOrWorkspaceFile!!
      // A project.xcworkspace nested inside a project bundle is replaced by the bundle itself,
      // e.g. App.xcodeproj/project.xcworkspace becomes App.xcodeproj.
      val workspace = if (FileUtilRt.fileNameEquals(workspacePath.name, "project.xcworkspace") &&
                          FileUtilRt.extensionEquals(workspacePath.parent.name, "xcodeproj"))
                        workspacePath.parent else workspacePath

      val mainRunConfiguration = getRunConfiguration(configuration, xcodeMetaData)

      val schemeName = mainRunConfiguration?.schemeName ?: configuration.name
      // Falls back to "Debug" when no build configuration is found for this resolve configuration.
      val buildConfigurationName = xcodeMetaData.getBuildConfigurationFor(configuration)?.name ?: "Debug"

      return PrebuildInfo(configuration, canonicalSdkName, sdkVariant, arch, workspace.path, schemeName, buildConfigurationName,
                          xcodeMetaData.derivedDataDir.absolutePath, projectTempDir, silent)
    }

    private fun getRunConfiguration(config: OCResolveConfiguration, xcodeMetaData: XcodeMetaData): AppCodeRunConfiguration? {
      return xcodeMetaData.getBuildConfigurationFor(config)?.let {
        getRunConfiguration(it, xcodeMetaData.getDestinationPairFor(config))
      }
    }

    private fun getRunConfiguration(buildConfiguration: XCBuildConfiguration, destinationPair: DestinationPair?): AppCodeRunConfiguration? {
      val runManager = RunManager.getInstance(buildConfiguration.project)
      // The selected configuration is put first, so it is visited twice. maxByOrNull keeps the
      // first element with the highest score, so a tie goes to the selected configuration.
      val runConfigurations = listOfNotNull(runManager.selectedConfiguration?.configuration).asSequence() + runManager.allConfigurationsList

      return runConfigurations
        .mapNotNull { calculateScore(it, buildConfiguration, destinationPair) }
        .maxByOrNull { it.score }
        ?.config
    }

    private data class ScoredRunConfiguration(val config: AppCodeRunConfiguration, val score: Int)

    /**
     * Only AppCode run configurations with a scheme whose target matches get a score; others yield
     * null and are dropped. Flags are ORed across all destinations. A destination matching
     * platform and architecture but not SDK version gives 0b111 = 7; a full match gives 15.
     */
    private fun calculateScore(runConfiguration: RunConfiguration, buildConfiguration: XCBuildConfiguration, destinationPair: DestinationPair?): ScoredRunConfiguration? {
      if (runConfiguration is AppCodeRunConfiguration && runConfiguration.schemeName != null && runConfiguration.configuration?.target == buildConfiguration.target) {
        var score = 0b1 // least priority is for targets
        if (destinationPair != null) {
          val (configSdk, configArch) = destinationPair
          run destination@{
            runConfiguration.destinations.forEach {
              if (it.sdk.platform == configSdk?.platform) {
                // next priority is  SDK platform
                score = score or 0b10
                if (it.runArchitecture == configArch) {
                  // followed by arch
                  score = score or 0b100
                  if (it.sdk == configSdk) {
                    // and finally SDK (i.e. SDK version)
                    score = score or 0b1000
                    // Stops scanning at the first full match, since no later destination can raise
                    // the score.
                    return@destination
                  }
                }
              }
            }
          }
        }
        return ScoredRunConfiguration(runConfiguration, score)
      }

      return null
    }
  }
}
