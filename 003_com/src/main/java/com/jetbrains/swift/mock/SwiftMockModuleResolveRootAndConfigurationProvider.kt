/*
 * In unit test mode only, gives each SwiftModuleFile a Swift resolve root and configuration taken
 * from the project's first workspace configuration. It returns null for every other file and
 * outside test mode.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfiguration
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfigurationProvider
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleFile
import com.jetbrains.swift.languageKind.SwiftLanguageKind

internal class SwiftMockModuleResolveRootAndConfigurationProvider : OCResolveRootAndConfigurationProvider {
  override fun infer(file: VirtualFile, project: Project): OCResolveRootAndConfiguration? {
    if (!ApplicationManager.getApplication().isUnitTestMode) return null
    if (file !is SwiftModuleFile) return null
    // With no configurations, this passes a null configuration on instead of returning null.
    val configuration = OCWorkspace.getInstance(project).configurations.firstOrNull()
    return OCResolveRootAndConfiguration(configuration, SwiftLanguageKind, file)
  }
}
