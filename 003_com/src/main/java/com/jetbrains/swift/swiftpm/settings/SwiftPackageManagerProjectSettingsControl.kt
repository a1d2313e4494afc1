/*
 * Per-project settings control that adds no options beyond the ones the base class provides.
 */
package com.jetbrains.swift.swiftpm.settings

import com.intellij.openapi.externalSystem.service.settings.AbstractExternalProjectSettingsControl
import com.intellij.openapi.externalSystem.util.ExternalSystemUiUtil
import com.intellij.openapi.externalSystem.util.PaintAwarePanel
import com.intellij.openapi.project.Project
import com.intellij.ui.components.panels.HorizontalBox
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectSettings

class SwiftPackageManagerProjectSettingsControl(project: Project?, initialSettings: SwiftPackageManagerProjectSettings) : AbstractExternalProjectSettingsControl<SwiftPackageManagerProjectSettings>(project, initialSettings) {
  override fun fillExtraControls(content: PaintAwarePanel, indentLevel: Int) {
    // Adds only an empty horizontal box that fills the line, with a top inset of 10, so it acts as
    // spacing below the base controls.
    content.add(HorizontalBox(), ExternalSystemUiUtil.getFillLineConstraints(indentLevel).insetTop(10))
  }

  /**
   * With no extra state, reset and apply do nothing. The control never reports extra changes, and
   * validation accepts every settings object.
   */
  override fun resetExtraSettings(isDefaultModuleCreation: Boolean) {}
  override fun applyExtraSettings(settings: SwiftPackageManagerProjectSettings) {}
  override fun isExtraSettingModified() = false
  override fun validate(settings: SwiftPackageManagerProjectSettings): Boolean {
    return true
  }
}
