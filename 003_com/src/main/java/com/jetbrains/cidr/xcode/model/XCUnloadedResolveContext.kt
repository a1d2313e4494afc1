/*
 * Describes a resolve context for one build configuration, SDK and architecture that the
 * unloaded-contexts settings kept out of loading, and tells the IDE how to present and restore it.
 * Both the description and the load actions go through determineInverse, which reads the current
 * settings state and builds either an SDK-based or an architecture-based answer, or logs a warning
 * and returns a default. Priority ranks contexts by why they were dropped, and compareTo orders
 * them by display name, then by build configuration id.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurationImpl
import com.jetbrains.cidr.lang.workspace.OCUnloadedResolveContext
import com.jetbrains.cidr.xcode.frameworks.AppleSdk
import com.jetbrains.cidr.xcode.pbxproj.PbxId
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsConfigurable
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings
import com.jetbrains.cidr.xcode.model.XCLoadResolveContextIntentionAction.LoadAllArch
import com.jetbrains.cidr.xcode.model.XCLoadResolveContextIntentionAction.LoadSdk
import org.jetbrains.annotations.NonNls

data class XCUnloadedResolveContext(val buildConfig: XCBuildConfiguration,
                                    val sdk: AppleSdk,
                                    val arch: ArchitectureValue,
                                    val sdkUnloadedEntirely: Boolean) : OCUnloadedResolveContext {

  /**
   * Computed on first access and cached, from the target name and the variant built from this
   * configuration, SDK and architecture.
   */
  override val displayName: String by lazy {
    val targetName = XcodeMetaData.getTargetName(buildConfig.target)
    val variant = XcodeMetaData.createVariant(buildConfig, sdk, arch)
    OCResolveConfigurationImpl.getConfigurationDisplayName(targetName, variant)
  }

  override fun getConfigurableToSelect(): Class<out Configurable> =
    XCUnloadedResolveContextsConfigurable::class.java

  /**
   * Inline, so the lambdas run in the caller's context; at most one of them runs per call, and
   * neither runs when the default is returned.
   */
  private inline fun <T> determineInverse(project: Project,
                                          @NonNls logMessage: String,
                                          defaultValue: T,
                                          sdkFunction: (XCUnloadedResolveContextsSettings.Sdk) -> T,
                                          archFunction: () -> T): T {
    val state = XCUnloadedResolveContextsSettings.getInstance(project).getState()
    // When this context's SDK is excluded, the answer comes from the inverse SDK setting; a null
    // inverse falls through to the warning and the default.
    if (!state.loadedSdks.shouldLoad(sdk)) {
      val sdk = state.loadedSdks.inverse()
      if (sdk != null) return sdkFunction(sdk)
    } else if (state.restrictArchs) {
      return archFunction()
    }
    OCLog.LOG.warn("Could not determine $logMessage." +
                   "\nUnloaded Context: $this" +
                   "\nCurrent Settings: $state")
    return defaultValue
  }

  /**
   * The arms are checked top to bottom, so a blank architecture id yields LOW even when the whole
   * SDK was unloaded.
   */
  override fun getPriority(): PriorityAction.Priority = when {
    arch.id.isBlank() -> PriorityAction.Priority.LOW      // no specific architecture
    sdkUnloadedEntirely -> PriorityAction.Priority.NORMAL // the whole SDK was unloaded
    else -> PriorityAction.Priority.HIGH                  // only this architecture was filtered out
  }

  override fun getUnloadedDescription(project: Project): String? =
    determineInverse(project,
                     "description of unloaded contexts",
                     defaultValue = null,
                     sdkFunction = {
                       AppCodeBundle.message("resolve.contexts.unloaded.sdks", it)
                     },
                     archFunction = {
                       AppCodeBundle.message("resolve.contexts.unloaded.archs")
                     })

  override fun getLoadIntentionActions(project: Project): Collection<IntentionAction> =
    determineInverse(project,
                     "which unloaded contexts to load",
                     emptyList(),
                     sdkFunction = {
                       listOf(LoadSdk(it), LoadSdk(XCUnloadedResolveContextsSettings.Sdk.SIMULATOR_DEVICE))
                     },
                     archFunction = {
                       listOf(LoadAllArch)
                     })

  /**
   * True when the configuration maps back to the same build configuration this context was created
   * for.
   */
  override fun isRelatedTo(configuration: OCResolveConfiguration): Boolean =
    XcodeMetaData.getInstance(configuration).getBuildConfigurationFor(configuration) == buildConfig

  override fun compareTo(other: OCUnloadedResolveContext): Int {
    val nameResult = displayName.compareTo(other.displayName, ignoreCase = true)
    if (nameResult != 0) return nameResult

    // The id tie-break applies only between two XCUnloadedResolveContext instances; otherwise
    // equal names compare as 0.
    if (other is XCUnloadedResolveContext) {
      val idResult = PbxId.COMPARATOR.compare(buildConfig.id, other.buildConfig.id)
      if (idResult != 0) return idResult
    }
    return 0
  }
}
