/*
 * Maps three target categories to the Apple SDK lists they may be resolved against. Each list is
 * read from the SDK manager singleton anew on every access.
 */
package com.jetbrains.swift.swiftpm.workspace

import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.AppleSdkManagerBase

internal enum class SdkSetType {
  HostSdkOnly {
    override val applicableSdks: List<AppleSdkBase>
      get() = listOfNotNull(sdkManager.hostSwiftSdk)
  },
  ExecutableSdks {
    // The host SDK plus at most the first Mac Catalyst SDK; null entries are dropped, so the list
    // may hold zero, one or two SDKs.
    override val applicableSdks: List<AppleSdkBase> get() = listOfNotNull(
      sdkManager.hostSwiftSdk,
      sdkManager.swiftSdks.firstOrNull { it.isMacCatalyst },
    )
  },
  AllSdks {
    override val applicableSdks: List<AppleSdkBase>
      get() = sdkManager.swiftSdks
  };

  protected val sdkManager: AppleSdkManagerBase
    get() = AppleSdkManagerBase.getInstance()

  abstract val applicableSdks: List<AppleSdkBase>
}
