/*
 * Extension point through which plugins decide, through accepts, whether an Apple SDK is accepted
 * for a project.
 */
package com.jetbrains.swift.swiftpm.sdks

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.apple.sdk.AppleSdkBase

abstract class SwiftPackageLoadedAppleSdkFilter {
  abstract fun accepts(project: Project, sdk: AppleSdkBase): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<SwiftPackageLoadedAppleSdkFilter>("swift.packageManager.appleSdk.filter")
  }
}
