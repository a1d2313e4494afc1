/*
 * Filters diagram seeds by the scope the user has currently selected. The scopes offered are all
 * custom scopes plus the editable named scopes. Only a seed that has a containing file can be
 * rejected, and only when a current scope is set and does not contain that file.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.DiagramScopeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageDependencies.DependencyValidationManager
import com.intellij.psi.search.scope.impl.CustomScopesAggregator
import com.intellij.psi.search.scope.packageSet.NamedScope
import com.intellij.psi.search.scope.packageSet.NamedScopeManager
import com.intellij.psi.search.scope.packageSet.NamedScopesHolder
import com.intellij.psi.search.scope.packageSet.PackageSetBase

class UmlDiagramSeedScopeManager(project: Project) : DiagramScopeManager<UmlDiagramSeed>(project) {
  override fun getScopes(): Array<NamedScope> {
    return (CustomScopesAggregator.getAllCustomScopes(project) + NamedScopeManager
      .getInstance(project).editableScopes).toTypedArray()
  }

  /**
   * For example, a null element, a seed without InFileScope, or a null file all return true.
   */
  override fun contains(element: UmlDiagramSeed?): Boolean =
    (element as? UmlDiagramSeed.InFileScope)?.containingFile?.let { file ->
      currentScope?.contains(file) ?: true
    } ?: true

  /**
   * A scope whose value is not a PackageSetBase contains no file, so such a seed is excluded.
   */
  private fun NamedScope.contains(file: VirtualFile): Boolean =
    (value as? PackageSetBase)?.contains(file, project, getHolder(this)) ?: false

  /**
   * The holder is looked up by scope id, with the DependencyValidationManager passed as the
   * default holder.
   */
  private fun getHolder(scope: NamedScope): NamedScopesHolder =
    NamedScopesHolder.getHolder(
      project,
      scope.scopeId,
      DependencyValidationManager.getInstance(project)
    )
}
