/*
 * Specializes the generic resolve-configuration selector to Apple SDKs, passing getSdk as the
 * function that takes each configuration's SDK.
 */
package com.jetbrains.swift.swiftpm.workspace

import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurationSelector
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor

internal class OCResolveConfigurationSelectorByAppleSdk : OCResolveConfigurationSelector<AppleSdkBase>(
  OCResolveConfigurationSdkInfoExtractor::getSdk,
)
