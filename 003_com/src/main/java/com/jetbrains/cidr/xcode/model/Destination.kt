/*
 * Describes a build destination by its Apple SDK and its set of build architectures, and declares
 * factories that add destinations to a collection the caller supplies. Factory gives device
 * factories for iOS and tvOS plus a separate Mac path. Each DeviceFactory adds either device or
 * simulator destinations for a given SDK, architecture set and optional target version.
 */
package com.jetbrains.cidr.xcode.model

import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.xcode.frameworks.AppleSdk

interface Destination {
  val sdk: AppleSdk
  val buildArchitectures: Set<ArchitectureValue?>

  interface Factory<D : Destination?> {
    fun iOS(): DeviceFactory<D>
    fun tvOS(): DeviceFactory<D>

    fun createMacDestinations(
      result: MutableCollection<D>,
      sdk: AppleSdk,
      buildArchs: MutableSet<ArchitectureValue?>
    )
  }

  interface DeviceFactory<D : Destination?> {
    fun createDeviceDestinations(
      result: MutableCollection<D>,
      sdk: AppleSdk,
      buildArchs: MutableSet<ArchitectureValue?>,
      targetVersion: String?,
      deviceType: AMDevice.Type
    )

    fun createSimulatorDestinations(
      result: MutableCollection<D>,
      sdk: AppleSdk,
      buildArchs: MutableSet<ArchitectureValue?>,
      targetVersion: String?,
      supportedFamilies: MutableSet<Int?>,
      defaultFamily: Int
    )
  }
}
