/*
 * Builds the build destinations offered for a Swift package run configuration. The list is empty
 * when CLion is present. Otherwise it holds Mac destinations from the host Swift SDK, plus iOS
 * device and simulator destinations from the first SDK found for each platform. A missing SDK
 * simply leaves out its destinations.
 */
package com.jetbrains.cidr.execution

import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase

val SwiftPackageManagerRunConfigurationBase.destinations: List<BuildDestination>
get() {
  if (PluginUtils.hasCLion()) {
    return emptyList()
  }

  val platformsTypes = arrayListOf<BuildDestination>()

  // run makes the factory the receiver, so iOS() and the create calls resolve on it.
  BuildDestination.Factory.INSTANCE.run {
    AppleSdkManager.getInstance().hostSwiftSdk?.let { hostSwiftSdk ->
      createMacDestinations(platformsTypes, hostSwiftSdk, mutableSetOf(ArchitectureValue.arm64, ArchitectureValue.x86_64))
    }

    AppleSdkManager.getInstance().findSdksForPlatform(ApplePlatform.Type.IOS).firstOrNull()?.let {
      iOS().createDeviceDestinations(platformsTypes, it, ArchitectureValue.KNOWN_HOST_ARCHS, null, AMDevice.Type.IOS_ANY)
    }
    AppleSdkManager.getInstance().findSdksForPlatform(ApplePlatform.Type.IOS_SIMULATOR).firstOrNull()?.let {
      iOS().createSimulatorDestinations(platformsTypes, it, ArchitectureValue.KNOWN_HOST_ARCHS, null, mutableSetOf(1, 2), 1)
    }
  }
  return platformsTypes
}
