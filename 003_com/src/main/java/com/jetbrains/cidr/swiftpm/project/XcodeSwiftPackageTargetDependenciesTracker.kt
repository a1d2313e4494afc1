/*
 * Collects, for each target of the given Xcode project files, the set of Swift package products it
 * depends on, and keeps the result as shared state. Each update rebuilds that map and fires a
 * workspace-changed event through the message bus only when it differs from the stored one.
 * Targets without dependencies are left out.
 */
package com.jetbrains.cidr.swiftpm.project

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.OCWorkspaceEventImpl
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.model.PBXTarget
import com.jetbrains.cidr.xcode.model.XCSwiftPackageProductDependency

/**
 * Caches project target dependencies on swift packages.
 */
class XcodeSwiftPackageTargetDependenciesTracker(project: Project) {
  private val subscriber: OCWorkspaceListener = project.messageBus.syncPublisher(OCWorkspaceListener.TOPIC)
  private var dependenciesState: Map<PBXTarget, Set<SwiftPackageDependency>>? = null

  fun update(projects: List<PBXProjectFile>) {
    // An empty map becomes null, so a first update with no dependencies equals the initial null
    // and fires nothing.
    val newState =
      projects.asSequence()
        .flatMap { it.projectObject.targets }
        .map { it to getSwiftPackageDependencies(it) }
        .filter { (_, dependencies) -> dependencies.isNotEmpty()  }
        .toMap()
        .takeIf { it.isNotEmpty() }
    // The comparison is structural through the data class, so an unchanged dependency set sends no
    // event.
    if (newState != dependenciesState) {
      dependenciesState = newState
      subscriber.workspaceChanged(OCWorkspaceEventImpl(true, false, false, false))
    }
  }

  private fun getSwiftPackageDependencies(target: PBXTarget): Set<SwiftPackageDependency> {
    return target.swiftPackageProductDependencies
      .asSequence()
      .mapNotNull { pbxDependency -> asSwiftPackageDependency(pbxDependency) }
      .toSet()
  }

  private fun asSwiftPackageDependency(dependency: XCSwiftPackageProductDependency): SwiftPackageDependency? {
    // A dependency without a product name is skipped, so it cannot make a target count as
    // dependent.
    val productName = dependency.productName ?: return null
    return SwiftPackageDependency(productName, dependency.remotePackage?.getRepositoryURL())
  }

  private data class SwiftPackageDependency(val name: String, val remoteSwiftPackageUrl: String?)
}
