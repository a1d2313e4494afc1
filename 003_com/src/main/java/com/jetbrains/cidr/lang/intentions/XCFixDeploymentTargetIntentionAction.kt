/*
 * Quick fix that rewrites a stale deployment target in the Xcode build settings. It finds the
 * target owning the file's active configuration and visits every resolve context of each of its
 * build configurations. A setting is changed only when its base SDK equals the stored SDK and its
 * target matches the stored string. If any setting changed, one build-settings event is sent to
 * the project trackers.
 */
package com.jetbrains.cidr.lang.intentions

import com.intellij.codeInsight.intention.AbstractIntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.psi.PsiFile
import com.intellij.util.text.nullize
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.xcode.frameworks.AppleSdk
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.cidr.xcode.model.XcodeProjectEvent
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers
import kotlin.text.equals
import org.jetbrains.annotations.Nls

/**
 * deploymentTarget is the value to replace and versionStringToSet is the new value, which is also
 * shown in the menu text.
 */
open class XCFixDeploymentTargetIntentionAction(
  private val sdk: AppleSdk,
  private val deploymentTarget: String?,
  private val versionStringToSet: String
) : AbstractIntentionAction() {

  @Nls
  override fun getText(): String =
    AppCodeBundle.message("intentions.change.deployment.target.to.0", versionStringToSet)

  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    val virtual = file.virtualFile
    if (!virtual.isValid || virtual !is VirtualFileWithId) return
    val metaData = XcodeMetaData.getInstance(project)
    // Without initialized metadata there is no target to resolve, so the action does nothing.
    if (!metaData.isInitialized) return
    val target = metaData.getTargetFor(OCFileActiveConfigurationCache.getActiveConfiguration(file)) ?: return

    // Every matching configuration is updated, not only the first one
    var changedSomething = false
    for (config in target.buildConfigurations) {
      for (context in metaData.getAllResolveConfigurationsFor(config)) {
        val deploymentTargetSetting = metaData.getBuildSettings(context)?.let {
          if (sdk == it.baseSdk) it else null
        }?.deploymentTargetSetting
        val settingsToChange: BuildSetting = deploymentTargetSetting?.let {
          // The comparison ignores case, so "12.0" matches "12.0". A null deploymentTarget matches
          // only an empty or missing setting, because nullize maps "" to null.
          if (deploymentTarget.equals(it.string.nullize(), true)) it else null
        } ?: continue
        // The setting object is updated first, then written back through its build configuration.
        settingsToChange.setUnresolvedString(versionStringToSet)
        // Only configurations that report a successful write count as a change.
        if (config.setBuildSetting(settingsToChange, false)) {
          changedSomething = true
        }
      }
    }

    if (changedSomething) {
      // A single event is sent after the loop, not one per setting.
      val trackers = XcodeProjectTrackers.getInstance(project)
      trackers.workspaceChanged(XcodeProjectEvent.BUILD_SETTINGS_CHANGED)
    }
  }

  /**
   * The build settings are edited inside a write action.
   */
  override fun startInWriteAction(): Boolean = true
}
