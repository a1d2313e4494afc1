/*
 * Sets up a headless application environment for Xcode support. On construction it registers the
 * PBXReferenceBuildSettingProvider extension point and the Xcode settings, Xcode, extensions and
 * SDK manager services on the application.
 */
package com.jetbrains.cidr.xcode

import com.intellij.core.CoreApplicationEnvironment
import com.intellij.openapi.Disposable
import com.jetbrains.apple.sdk.AppleSdkManagerBase
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.model.PBXReferenceBuildSettingProvider
import com.jetbrains.cidr.xcode.xcspec.XcodeExtensionsManager

class CoreXcodeApplicationEnvironment @JvmOverloads constructor(parentDisposable: Disposable, unitTestMode: Boolean = true)
  : CoreApplicationEnvironment(parentDisposable, unitTestMode) {
  init {
    registerApplicationExtensionPoint(PBXReferenceBuildSettingProvider.EP_NAME, PBXReferenceBuildSettingProvider::class.java)

    myApplication.registerService(XcodeSettingsBase::class.java)
    myApplication.registerService(XcodeBase::class.java)
    myApplication.registerService(XcodeExtensionsManager::class.java)
    // Registered under the AppleSdkManagerBase key, so a lookup by the base class gets an
    // AppleSdkManager.
    myApplication.registerService(AppleSdkManagerBase::class.java, AppleSdkManager::class.java)
  }
}
