/*
 * Decides which Apple SDKs count as loaded for Swift packages by asking the project's
 * unloaded-resolve-contexts settings.
 */
package com.jetbrains.cidr.swiftpm.sdks

import com.intellij.openapi.project.Project
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings
import com.jetbrains.swift.swiftpm.sdks.SwiftPackageLoadedAppleSdkFilter

class AppCodeSwiftPackageLoadedAppleSdkFilter : SwiftPackageLoadedAppleSdkFilter() {
  override fun accepts(project: Project, sdk: AppleSdkBase): Boolean {
    // The answer is read fresh from the current settings on each call.
    return XCUnloadedResolveContextsSettings.getInstance(project).getState().loadedSdks.shouldLoad(sdk)
  }
}
