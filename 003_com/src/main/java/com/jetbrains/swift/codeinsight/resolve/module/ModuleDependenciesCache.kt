/*
 * Project-level service that lists every module reachable from a Swift source module through its
 * dependencies, remembering each module's direct dependencies between walks.
 * collectTransitiveModuleDependencies returns a lazy graph sequence, and its iterator fills
 * directDeps on first visit with the module's own dependencies plus those from all registered
 * SwiftSourceModuleProvider extensions.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener

@Service(Service.Level.PROJECT)
internal class ModuleDependenciesCache(project: Project) {
  companion object {
    fun getInstance(project: Project): ModuleDependenciesCache = project.service<ModuleDependenciesCache>()

    internal fun getAdditionalDependencies(
      sourceModule: SwiftSourceModule,
      extensions: Sequence<SwiftSourceModuleProvider>
    ): Sequence<SwiftSourceModule> {
      // Concatenates the providers' results in extension order, without removing duplicates.
      return extensions.flatMap {
        it.getAdditionalDependencies(sourceModule)
      }
    }
  }

  fun collectTransitiveModuleDependencies(sourceModule: SwiftSourceModule?): Sequence<SwiftModule> {
    // With no module there is nothing to walk, so callers get an empty sequence rather than an
    // error.
    if (sourceModule == null) return emptySequence()

    val extensions = SwiftSourceModuleProvider.EP_NAME.extensions.asSequence()
    // The root itself comes out first; true makes the iterator skip modules it has already
    // returned, so cyclic dependencies end.
    return ModuleDependenciesCacheGraph(sequenceOf(sourceModule), true, this, extensions)
  }


  internal val directDeps =
    // direct dependencies per module, kept softly and dropped on workspace changes
    CollectionFactory.createConcurrentSoftMap<SwiftSourceModule, Array<SwiftSourceModule>>()

  init {
    project.messageBus.connect().subscribe(OCWorkspaceListener.TOPIC, object: OCWorkspaceListener {
      override fun workspaceChanged(event: OCWorkspaceListener.OCWorkspaceEvent) {
        directDeps.clear()
      }
    })
  }
}
