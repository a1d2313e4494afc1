/*
 * Quick fix that opens the project settings view for the build configuration behind the file's
 * active configuration.
 */
package com.jetbrains.cidr.lang.intentions

import com.intellij.codeInsight.intention.AbstractIntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.projectSettings.XCShowProjectSettingsAction
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import org.jetbrains.annotations.Nls

class XCOpenProjectSettingsIntentionAction : AbstractIntentionAction() {
  @Nls
  override fun getText(): String = AppCodeBundle.message("intentions.open.project.settings")

  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    val metaData = XcodeMetaData.getInstance(project)
    val context = OCFileActiveConfigurationCache.getActiveConfiguration(file)

    val config = metaData.getBuildConfigurationFor(context)
    // When no build configuration matches, showSettings receives null for both the file and the
    // target.
    XCShowProjectSettingsAction.showSettings(project, config?.file, config?.target)
  }
}
