/*
 * Tells the external-system resolver whether a sync should resolve or update package dependencies,
 * and forbids partial results.
 */
package com.jetbrains.swift.swiftpm.project

import com.intellij.openapi.externalSystem.importing.ProjectResolverPolicy

class SwiftPackageManagerProjectResolverPolicy(val dependenciesPolicy: DependenciesPolicy) : ProjectResolverPolicy {
  enum class DependenciesPolicy {
    RESOLVE,
    UPDATE
  }

  /**
   * Only a fully resolved project model may be applied.
   */
  override fun isPartialDataResolveAllowed(): Boolean = false

  companion object {
    fun default(): SwiftPackageManagerProjectResolverPolicy {
      return SwiftPackageManagerProjectResolverPolicy(DependenciesPolicy.RESOLVE)
    }
  }
}
