/*
 * Wraps an Xcode target as a Swift bridge target by keeping only its project file and id, and
 * finding the target again under a read action on each access. Validity, equality and module
 * lookup all depend on that lookup, so a target that is no longer found makes the bridge invalid.
 */
package com.jetbrains.swift.symbols

import com.intellij.openapi.application.runReadAction
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.model.PBXTarget
import com.jetbrains.cidr.xcode.model.XcodeSimilarConfigurationCache
import com.jetbrains.cidr.xcode.pbxproj.PbxId
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import java.util.Objects

class AppCodeSwiftBridgeTarget(target: PBXTarget) : SwiftBridgeTarget {
  private val file: PBXProjectFile = target.file
  private val targetId: PbxId? = target.id

  /**
   * The lookup runs every time the property is read, and the cast turns a non-target object into
   * null.
   */
  val target: PBXTarget? get() = runReadAction {
    file.findById(targetId)
  } as? PBXTarget

  override fun isValid() = target != null

  /**
   * Identity rests on the pbxproj file and target id, not on the PBXTarget instance, and hashCode
   * uses the same two values.
   */
  override fun equals(other: Any?) =
    this === other ||
    other is AppCodeSwiftBridgeTarget &&
    file.pbxProjFile == other.file.pbxProjFile &&
    targetId == other.targetId

  override fun hashCode() = Objects.hash(file.pbxProjFile, targetId)

  override fun getTargetModule(configuration: OCResolveConfiguration): SwiftSourceModule? {
    val target = target ?: return null

    val cache = XcodeSimilarConfigurationCache.getInstance(configuration.project)
    // The matching configuration inside this target is needed; without one there is no module to
    // return.
    val actualConfiguration = cache.getSimilarConfigurationInTarget(configuration, target) ?: return null

    return SwiftModuleManager.cacheForConfiguration(actualConfiguration).sourceModule
  }
}
