package com.jetbrains.swift.swiftpm.execution

import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import java.io.File
import java.io.Serializable
import javax.swing.Icon

/**
 * One target of a Swift package as a build target: its manifest entry, the manifest file it comes from, its kind and
 * the product that lists it. [projectName] is the name of the project the package is open in.
 */
class SwiftPackageManagerBuildTarget(
  val id: SwiftPackageManagerTargetId,
  name: String,
  val targetInfo: SwiftPackageManifest.Target,
  packageManifest: File,
  @get:JvmName("getMutableBuildConfigurations") val buildConfigurations: MutableList<SwiftPackageManagerBuildConfiguration>,
  val targetType: TargetType,
  val productName: String?,
) : CidrBuildTarget<SwiftPackageManagerBuildConfiguration>, Serializable {

  enum class TargetType { LIBRARY, EXECUTABLE, TEST, SYSTEM_LIBRARY }

  private val projectName: String = name

  /** The Package.swift the target is declared in. */
  val manifest: File = packageManifest

  val targetId: SwiftPackageManagerTargetId
    get() = id

  val isExecutable: Boolean
    get() = targetType == TargetType.EXECUTABLE

  val isLibrary: Boolean
    get() = targetType == TargetType.LIBRARY || targetType == TargetType.SYSTEM_LIBRARY

  val isTest: Boolean
    get() = targetType == TargetType.TEST

  override fun getName(): String = targetInfo.name

  override fun getProjectName(): String = projectName

  override fun getIcon(): Icon? = null

  override fun getBuildConfigurations(): List<SwiftPackageManagerBuildConfiguration> = buildConfigurations

  override fun equals(other: Any?): Boolean = other is SwiftPackageManagerBuildTarget && other.id == id

  override fun hashCode(): Int = id.hashCode()

  override fun toString(): String = id.toString()
}
