/*
 * Builds, for each target in a package workspace state, its direct dependency list and the include
 * directories gathered from it and all of its transitive dependencies. create turns each target's
 * dependency names into target ids through getDependencies and adds the system targets. A memoized
 * depth-first search then expands these lists into transitive closures. Finally, the C include
 * directories of each closure are concatenated. After construction, the two maps are only read
 * through the two public getters.
 */
package com.jetbrains.swift.swiftpm.project

import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The constructor is private, so instances come only from create, which fills both maps from one
 * State.
 */
class SwiftPackageTargetDependencyGraph private constructor(
  private val targetDependencies: Map<SwiftPackageManagerTargetId, List<SwiftPackageManagerTargetId>>,
  private val transitiveTargetIncludes: Map<SwiftPackageManagerTargetId, List<File>>
) {

  /**
   * Returns null for a target that was not in the state, while getAllTransitiveIncludeDirs returns
   * an empty list in that case.
   */
  fun getDirectDependencies(targetId: SwiftPackageManagerTargetId): List<SwiftPackageManagerTargetId>? =
    targetDependencies[targetId]

  fun getAllTransitiveIncludeDirs(targetId: SwiftPackageManagerTargetId): List<File> =
    transitiveTargetIncludes[targetId] ?: emptyList()

  companion object {

    private fun getDirectDependencies(
      targetId: SwiftPackageManagerTargetId,
      state: State
    ): List<SwiftPackageManagerTargetId> {
      val target = state.targets[targetId]
      val targetInfo = target?.targetInfo
      val packageTargets = state.packageTargets[targetId.packageName]
      // A target without target info, or whose package has no target set, gets a warning and no
      // dependencies at all, not even system targets.
      if (targetInfo == null || packageTargets == null) {
        SwiftPackageManagerLog.LOG.warn("Package not found for target '$targetId'")
        return emptyList()
      }

      val directDependencies = targetInfo.dependencies
        .asSequence()
        .flatMap { targetDependency -> getDependencies(targetId, targetDependency.name, packageTargets, state) }
        .filterNot { targetDependencyId -> targetDependencyId == targetId }
      // Each non-system target implicitly depends on every system target. A system target gets no
      // such implicit edges.
      val systemDependencies = if (!targetInfo.isSystem) {
        state.systemTargetsIds.asSequence() - targetId
      }
      else emptySequence()
      return (directDependencies + systemDependencies)
        .distinct()
        .toList()
    }
    
    // 选择规则：
    // 若 packageTargets 包含目标；
    // 否则，若 packageProduct 包含产品；
    // 否则，若 packageTargets 中的某 package 包含目标名，则采用它
    internal fun getDependencies(
      targetId: SwiftPackageManagerTargetId,
      targetDependencyName: String,
      packageTargets: Set<String>,
      state: State,
    ): Sequence<SwiftPackageManagerTargetId> {
      // 若包中找到目标
      if (packageTargets.contains(targetDependencyName)) {
        // 如 target, Target01
        return sequenceOf(SwiftPackageManagerTargetId(targetId.packageName, targetDependencyName))
      }

      val dependencyPackageName = state.packageProducts[targetDependencyName]
      val productTargets = state.products[targetDependencyName]
      // Both maps must know the name before it counts as a product. The product then expands to
      // all of its targets inside the owning package.
      if (dependencyPackageName != null && productTargets != null) {
        // 说明是产品
        // 如： Package01, product
        return productTargets.asSequence().map { product -> SwiftPackageManagerTargetId(dependencyPackageName, product) }
      }

      // 若这个依赖没有包名
      val found = state.packageTargets.asSequence()
        .filter { (_, targetNames) -> targetDependencyName in targetNames }
        .map { (packageName, _) -> SwiftPackageManagerTargetId(packageName, targetDependencyName) }
      // found is lazy: none() evaluates it here, and the caller evaluates it again. A name found
      // in packages A and B yields both A/name and B/name.
      if (found.none()) SwiftPackageManagerLog.LOG.warn("Dependency '$targetDependencyName' of target '${targetId.asString()}' is no target or product of the packages")
      return found
    }

    private fun collectTransitiveTargetIncludes(
      state: State,
      transitiveTargetDependencies: Map<SwiftPackageManagerTargetId, List<SwiftPackageManagerTargetId>>
    ): Map<SwiftPackageManagerTargetId, List<File>> {
      val result = ConcurrentHashMap<SwiftPackageManagerTargetId, List<File>>()
      transitiveTargetDependencies.forEach { (targetId, targetDependencies) ->
        val allTargetsToCollectIncludes = targetDependencies.asSequence() + targetId
        result[targetId] = allTargetsToCollectIncludes
          .flatMap { dependencyId -> state.cTargetsIncludeDirs[dependencyId].orEmpty() }
          .toList()
      }
      return result
    }

    private fun collectTransitiveTargetDependencies(
      adjacencyList: Map<SwiftPackageManagerTargetId, List<SwiftPackageManagerTargetId>>
    ): Map<SwiftPackageManagerTargetId, List<SwiftPackageManagerTargetId>> {
      // visited is shared across the whole traversal. A finished target is found in result first,
      // so only a target still in progress counts as a cycle.
      val visited = HashSet<SwiftPackageManagerTargetId>()
      val result = ConcurrentHashMap<SwiftPackageManagerTargetId, List<SwiftPackageManagerTargetId>>()
      adjacencyList.keys.forEach { targetId -> dfs(targetId, visited, adjacencyList, result) }
      return result
    }

    private fun dfs(
      targetId: SwiftPackageManagerTargetId,
      visited: HashSet<SwiftPackageManagerTargetId>,
      adjacencyList: Map<SwiftPackageManagerTargetId, List<SwiftPackageManagerTargetId>>,
      result: ConcurrentHashMap<SwiftPackageManagerTargetId, List<SwiftPackageManagerTargetId>>
    ): List<SwiftPackageManagerTargetId> {
      result[targetId]?.let { return it }
      when {
        // The cyclic edge is cut by returning empty. The target in progress still stores its
        // result later.
        !visited.add(targetId) -> {
          SwiftPackageManagerLog.LOG.error("Could not build swift package target dependency graph due to cyclic dependency caused by $targetId")
          return emptyList()
        }

        else -> {
          val children = adjacencyList[targetId] ?: emptyList()
          // direct children first, then each child's transitive dependencies
          var allTransitiveDependencies = children.asSequence()
          for (child in children) {
            allTransitiveDependencies += dfs(child, visited, adjacencyList, result)
          }
          val collectedDependencies = allTransitiveDependencies.distinct().toList()
          result[targetId] = collectedDependencies
          return collectedDependencies
        }
      }
    }

    fun create(state: State): SwiftPackageTargetDependencyGraph {
      val dependenciesAdjacencyList = ConcurrentHashMap<SwiftPackageManagerTargetId, List<SwiftPackageManagerTargetId>>()
      state.targets.forEach { (targetId, _) -> dependenciesAdjacencyList[targetId] = getDirectDependencies(targetId, state) }

      // The adjacency list must be complete before this search, and the include collection needs
      // its output.
      val transitiveDependencies = collectTransitiveTargetDependencies(dependenciesAdjacencyList)
      val transitiveIncludes = collectTransitiveTargetIncludes(state, transitiveDependencies)
      return SwiftPackageTargetDependencyGraph(dependenciesAdjacencyList, transitiveIncludes)
    }
  }

}
