/*
 * Precomputes, for each SdkSetType, the SDK-architecture pairs built from SDKs the package project
 * has loaded and those from SDKs it has not. A lookup by target id picks an SdkSetType from the
 * workspace state and returns that precomputed split. create builds the whole map once from the
 * project's loaded SDKs, so the applicable SDK lists are a snapshot taken at that moment. EMPTY
 * has no map entries, so every lookup on it yields empty lists.
 */
package com.jetbrains.swift.swiftpm.workspace

import com.intellij.openapi.project.Project
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper
import com.jetbrains.swift.swiftpm.project.SwiftPackageProject

// A resolve context is an SDK paired with one of its possible architectures
typealias LoadedResolveContext = Pair<AppleSdkBase, ArchitectureValue>

class SwiftPackageResolveContextsCache private constructor(
  private val cache: Map<SdkSetType, CachedResolveContexts>
) {
  fun loadedContextsForTargetId(
    project: Project,
    targetId: SwiftPackageManagerTargetId?
  ): List<LoadedResolveContext> = getResolveContexts(project, targetId).loaded

  fun unloadedContextsForTargetId(
    project: Project,
    targetId: SwiftPackageManagerTargetId?
  ): List<LoadedResolveContext> = getResolveContexts(project, targetId).unloaded

  private fun getResolveContexts(project: Project, targetId: SwiftPackageManagerTargetId?): CachedResolveContexts {
    // A null target id means no specific target, so contexts for all Swift SDKs are returned.
    if (targetId == null) return contextsFor(SdkSetType.AllSdks)
    // A target id missing from the workspace state gets empty lists rather than a fallback set.
    val type = sdkSetForTargetId(project, targetId) ?: return EMPTY_RESOLVE_CONTEXTS
    return contextsFor(type)
  }

  private fun isValidManifest(targetId: SwiftPackageManagerTargetId, state: SwiftPackageManagerWorkspace.State?): Boolean {
    // A manifest id counts only when the state lists its package name; otherwise it falls through
    // to the target lookup.
    return targetId.isManifest && state?.manifests?.contains(targetId.packageName) == true
  }

  private fun sdkSetForTargetId(project: Project, targetId: SwiftPackageManagerTargetId): SdkSetType? {
    val state = SwiftPackageManagerWorkspace.getInstance(project).state
    when {
      isValidManifest(targetId, state) -> return SdkSetType.HostSdkOnly
      else -> {
        val target = state?.targets?.get(targetId)
        when {
          // Order matters: isExecutable is checked first, so an executable target that is also a
          // library or test still gets ExecutableSdks; a target matching none of the checks gets
          // only the host SDK.
          target != null -> when {
            target.isExecutable -> return SdkSetType.ExecutableSdks
            target.targetInfo.isSystem -> return SdkSetType.AllSdks
            target.isLibrary -> return SdkSetType.AllSdks
            target.isTest -> return SdkSetType.AllSdks
            else -> return SdkSetType.HostSdkOnly
          }
          else -> return null
        }
      }
    }
  }

  // A key can be missing only in EMPTY, whose map is empty; create fills every SdkSetType.
  private fun contextsFor(sdkSetType: SdkSetType): CachedResolveContexts = cache[sdkSetType] ?: EMPTY_RESOLVE_CONTEXTS

  private class CachedResolveContexts(
    val loaded: List<LoadedResolveContext>,
    val unloaded: List<LoadedResolveContext>,
  )

  companion object {
    /**
     * Each SDK expands to one pair per possible architecture, so an SDK with two architectures
     * gives two contexts and one with none gives nothing.
     */
    private fun toResolveContexts(sdks: Collection<AppleSdkBase>): List<LoadedResolveContext> = sdks
      .flatMap { sdk ->
        with(SwiftPackageManagerResolveConfigurationHelper) { sdk.possibleArchitectures }
          .map { arch -> sdk to arch }
      }

    private val EMPTY_RESOLVE_CONTEXTS = CachedResolveContexts(emptyList(), emptyList())

    private fun splitLoadedAndUnloadedSdks(
      loadedSdks: Collection<AppleSdkBase>,
      sdkSetType: SdkSetType
    ): CachedResolveContexts {
      val loaded = mutableListOf<AppleSdkBase>()
      val unloaded = mutableListOf<AppleSdkBase>()
      // Iterates the applicable SDKs, not the loaded ones, so loaded SDKs outside the set are
      // ignored, and both lists keep the order of applicableSdks.
      for (sdk in sdkSetType.applicableSdks) {
        if (sdk in loadedSdks) {
          loaded.add(sdk)
        }
        else {
          unloaded.add(sdk)
        }
      }
      return CachedResolveContexts(
        toResolveContexts(loaded),
        toResolveContexts(unloaded)
      )
    }

    fun create(swiftPackageProject: SwiftPackageProject): SwiftPackageResolveContextsCache {
      val loadedSdks = swiftPackageProject.loadedAppleSdks
      val cache = SdkSetType.values().associateWith { splitLoadedAndUnloadedSdks(loadedSdks, it) }
      return SwiftPackageResolveContextsCache(cache)
    }

    val EMPTY = SwiftPackageResolveContextsCache(emptyMap())
  }
}
