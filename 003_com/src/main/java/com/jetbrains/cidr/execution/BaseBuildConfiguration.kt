package com.jetbrains.cidr.execution

import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.build.XcodeBuildable
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform
import com.jetbrains.cidr.xcode.frameworks.AppleSdk
import java.io.File

/**
 * Build settings of one Xcode target for one Apple SDK, giving the product, build paths and run
 * architecture needed to build and launch it.
 */
interface BaseBuildConfiguration : CidrBuildConfiguration, XcodeBuildable {
  /**
   * Returns the SDK which this configuration applies to.
   */
  val sdk: AppleSdk

  /**
   * Returns target product PRODUCT_NAME.
   */
  val productName: String?

  /**
   * Returns built product file path
   */
  val productFilePath: String?

  /**
   * Returns built product file
   */
  val productFile: File?

  /**
   * Returns configuration platform
   */
  val platform: ApplePlatform

  val hasXcodeProjectDirs: Boolean

  fun getTargetName(): String

  fun getRunArchitecture(): ArchitectureValue

  fun getConfigurationBuildDir(): File?

  fun getConfigurationBuildPath(): String?

  fun getExecutableFile(): File?

  fun getProductFileName(): String?
}
