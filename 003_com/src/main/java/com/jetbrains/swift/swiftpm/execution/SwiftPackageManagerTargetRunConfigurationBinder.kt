package com.jetbrains.swift.swiftpm.execution

import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

/**
 * Finds the package target a file or a resolve configuration belongs to, as the imported package state knows it.
 */
object SwiftPackageManagerTargetRunConfigurationBinder {
  /** The target whose resolve configuration this is; null for a configuration of no package target. */
  fun getTargetFromResolveConfiguration(configuration: OCResolveConfiguration): SwiftPackageManagerBuildTarget? {
    val targetId = SwiftPackageManagerResolveConfigurationHelper.targetId(configuration) ?: return null
    return SwiftPackageManagerWorkspace.getInstance(configuration.project).state?.targets?.get(targetId)
  }

  /** The target whose sources hold the file; null for a file of no package target. */
  fun getTargetFromFile(file: PsiFile): SwiftPackageManagerBuildTarget? {
    val virtualFile = file.virtualFile ?: return null
    val workspace = SwiftPackageManagerWorkspace.getInstance(file.project)
    val targetId = workspace.findTargetIdForFile(virtualFile) ?: return null
    return workspace.state?.targets?.get(targetId)
  }
}
