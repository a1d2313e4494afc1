/*
 * Builds the destinations used to resolve code for a build, and decides which of the build
 * architectures each one resolves against. Each factory call adds one destination that carries the
 * SDK and the build architectures. iOS and tvOS device calls yield Device, while simulator and
 * macOS calls yield Host, so simulators follow the host-architecture rules.
 */
package com.jetbrains.cidr.xcode.model

import com.google.common.collect.Sets
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager
import com.jetbrains.cidr.xcode.frameworks.AppleSdk

sealed class ResolveDestination : Destination {
  abstract fun getResolveArchitectures(): Set<ArchitectureValue?>

  data class Device(override val sdk: AppleSdk, override val buildArchitectures: Set<ArchitectureValue?>)
    : ResolveDestination() {
    override fun getResolveArchitectures(): Set<ArchitectureValue?> {
      // Keeps only the build architectures whose id is among all the architectures AMDeviceManager
      // reports. The arch!! throws if buildArchitectures holds a null. Guava's Sets.filter returns
      // a view, so the predicate runs again each time the result is read.
      return Sets.filter(buildArchitectures) { arch -> AMDeviceManager.getAllDeviceArchitectures().contains(arch!!.id) }
    }
  }

  data class Host(override val sdk: AppleSdk, override val buildArchitectures: Set<ArchitectureValue?>)
    : ResolveDestination() {
    override fun getResolveArchitectures(): Set<ArchitectureValue?> {
      val archs: MutableSet<ArchitectureValue?> = LinkedHashSet<ArchitectureValue?>(buildArchitectures.size)
      // HOST_ARCH is added first so it leads the insertion-ordered result. If the loop meets it
      // again, the set ignores the duplicate.
      if (buildArchitectures.contains(ArchitectureValue.HOST_ARCH)) {
        archs.add(ArchitectureValue.HOST_ARCH)
      }
      for (arch: ArchitectureValue? in buildArchitectures) {
        // i386 is dropped for Mac Catalyst SDKs: with a Catalyst sdk, build archs {i386, x86_64}
        // give {x86_64}, provided both are in KNOWN_HOST_ARCHS.
        if (ArchitectureValue.KNOWN_HOST_ARCHS.contains(arch)
            && (arch != ArchitectureValue.i386 || !sdk.isMacCatalyst)
        ) {
          archs.add(arch)
        }
      }
      return archs
    }
  }

  object Factory : Destination.Factory<ResolveDestination?> {
    override fun iOS(): Destination.DeviceFactory<ResolveDestination?> {
      return DeviceFactory
    }

    override fun tvOS(): Destination.DeviceFactory<ResolveDestination?> {
      return DeviceFactory
    }

    override fun createMacDestinations(
      result: MutableCollection<ResolveDestination?>,
      sdk: AppleSdk,
      buildArchs: MutableSet<ArchitectureValue?>
    ) {
      // macOS adds one Host destination, so it is filtered by host rules, not by the device list.
      result += Host(sdk, buildArchs)
    }
  }

  private object DeviceFactory : Destination.DeviceFactory<ResolveDestination?> {
    override fun createDeviceDestinations(
      result: MutableCollection<ResolveDestination?>,
      sdk: AppleSdk,
      buildArchs: MutableSet<ArchitectureValue?>,
      targetVersion: String?,
      deviceType: AMDevice.Type
    ) {
      result += Device(sdk, buildArchs)
    }

    override fun createSimulatorDestinations(
      result: MutableCollection<ResolveDestination?>,
      sdk: AppleSdk,
      buildArchs: MutableSet<ArchitectureValue?>,
      targetVersion: String?,
      supportedFamilies: MutableSet<Int?>,
      defaultFamily: Int
    ) {
      // Simulator destinations use the Host filter rather than the device architecture list.
      result += Host(sdk, buildArchs)
    }

  }
}
