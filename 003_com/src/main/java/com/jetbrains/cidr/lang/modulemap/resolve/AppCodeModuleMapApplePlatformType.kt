package com.jetbrains.cidr.lang.modulemap.resolve

/**
 * One Apple platform (device or simulator) that module maps are resolved for, known by its name.
 */
data class AppCodeModuleMapApplePlatformType(private val platformName: String) : ModuleMapPlatformType {
  override fun getName(): String = platformName

  override fun toString(): String = platformName
}
