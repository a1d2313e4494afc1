/*
 * Warns when the deployment target in the file's active build settings is one the base SDK
 * rejects. annotate walks a chain of lookups: file, project sources, Xcode metadata, active
 * configuration, build settings, SDK and target string. Any missing link returns null, which means
 * no highlight. A failing check yields one warning spanning the whole file, carrying two fixes:
 * one rewrites the target to the SDK's version string, the other opens project settings.
 */
package com.jetbrains.cidr.lang.daemon

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.psi.PsiFile
import com.intellij.util.text.nullize
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.lang.intentions.XCFixDeploymentTargetIntentionAction
import com.jetbrains.cidr.lang.intentions.XCOpenProjectSettingsIntentionAction
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import kotlin.jvm.JvmStatic

internal class OCAppCodeDeploymentTargetHighlighter : FileWideHighlighter {
  override fun annotate(project: Project, file: PsiFile, progress: ProgressIndicator): HighlightInfo? {
    val virtual = file.virtualFile
    // Only valid files that have an ID are checked; any other file gets no highlight.
    if (!virtual.isValid || virtual !is VirtualFileWithId) return null
    if (!OCSearchScope.isInProjectSources(file)) return null
    val metaData = XcodeMetaData.getInstanceIfCreated(project) ?: return null
    val context = OCFileActiveConfigurationCache.getActiveConfiguration(file) ?: return null
    val settings = metaData.getBuildSettings(context) ?: return null
    val sdk = settings.baseSdk ?: return null
    // nullize turns an empty setting string into null, so a blank deployment target is treated as
    // absent and never warns.
    val deploymentTarget = settings.deploymentTargetSetting?.string.nullize() ?: return null
    if (!sdk.isDeploymentTargetValid(deploymentTarget)) {
      // The fix is given the SDK and the current target so that it rewrites only settings still
      // holding that exact pair, replacing them with sdk.versionString.
      return HighlightInfo
        .newHighlightInfo(HighlightInfoType.WARNING)
        .range(file.textRange)
        .fileLevelAnnotation()
        .descriptionAndTooltip(getUnsupportedDeploymentTargetMessage(deploymentTarget, sdk.displayName))
        .registerFix(XCFixDeploymentTargetIntentionAction(sdk, deploymentTarget, sdk.versionString), null, null, null, null)
        .registerFix(XCOpenProjectSettingsIntentionAction(), null, null, null, null)
        .create()
    }
    return null
  }

  companion object {
    /**
     * The warning text comes from a static companion function, so it can be called without an
     * instance.
     */
    @JvmStatic
    @NlsContexts.DetailedDescription
    fun getUnsupportedDeploymentTargetMessage(deploymentTarget: String, sdkName: String): String {
      return AppCodeBundle.message("inspections.fileChecks.unsupportedDeploymentTarget", deploymentTarget, sdkName)
    }
  }
}
