/*
 * Reuses XcodeBuildDocumentationAction with its flag set to true and only swaps the action text
 * for a localized preview label.
 */
package com.jetbrains.cidr.actions

import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle

class XcodePreviewDocumentationAction : XcodeBuildDocumentationAction(true) {
  override fun buildText(configuration: RunConfiguration?) = SwiftPackageManagerBundle.message("preview.documentation")
}
