/*
 * An application-level service that holds one named instance per Apple platform kind, plus a set
 * of all of them for lookups by name.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

@Service
class AppCodeModuleMapApplePlatformTypes {
  companion object {
    /**
     * Fetches the service from the container on every access instead of caching it here.
     */
    val service: AppCodeModuleMapApplePlatformTypes
      get() = service<AppCodeModuleMapApplePlatformTypes>()
  }

  val macos: AppCodeModuleMapApplePlatformType = AppCodeModuleMapApplePlatformType("MACOS")
  val ios: AppCodeModuleMapApplePlatformType = AppCodeModuleMapApplePlatformType("IOS")
  val iosSimulator: AppCodeModuleMapApplePlatformType = AppCodeModuleMapApplePlatformType("IOS_SIMULATOR")
  val tvos: AppCodeModuleMapApplePlatformType = AppCodeModuleMapApplePlatformType("TVOS")
  val tvosSimulator: AppCodeModuleMapApplePlatformType = AppCodeModuleMapApplePlatformType("TVOS_SIMULATOR")
  val watchos: AppCodeModuleMapApplePlatformType = AppCodeModuleMapApplePlatformType("WATCHOS")
  val watchosSimulator: AppCodeModuleMapApplePlatformType = AppCodeModuleMapApplePlatformType("WATCHOS_SIMULATOR")
  val catalyst: AppCodeModuleMapApplePlatformType = AppCodeModuleMapApplePlatformType("CATALYST")

  val values: Set<AppCodeModuleMapApplePlatformType>

  /**
   * This block must stay below the eight properties it reads, because Kotlin initializes them top
   * to bottom; the set therefore always holds the same instances the fields return.
   */
  init {
    values = setOf(
      macos, ios, iosSimulator,
      tvos, tvosSimulator,
      watchos, watchosSimulator,
      catalyst
    )
  }
}
