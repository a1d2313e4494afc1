/*
 * A module symbol for a Swift package source module, optionally tied to the directory that holds
 * its sources. When that directory is present, navigation goes to it; when it is absent, the
 * symbol counts as synthetic and falls back to the base lookup.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.symbols.impl.SwiftSourceModuleSymbol

class SwiftPackageManagerSourceModuleSymbol(
  val root: PsiDirectory?,
  qualifiedName: QualifiedName,
  configuration: OCResolveConfiguration
) : SwiftSourceModuleSymbol(qualifiedName, configuration) {

  override fun isSynthetic() = root == null

  override fun locateDefinition(project: Project): PsiElement? {
    return root ?: super.locateDefinition(project)
  }
}
