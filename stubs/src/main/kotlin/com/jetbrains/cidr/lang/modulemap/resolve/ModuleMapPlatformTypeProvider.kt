// Stand-in for the C-family engine: tells the platform a resolve configuration builds for, for module-map resolve.
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

interface ModuleMapPlatformTypeProvider {
  fun getPlatform(configuration: OCResolveConfiguration): ModuleMapPlatformType?

  fun getPlatformByName(name: String): ModuleMapPlatformType

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ModuleMapPlatformTypeProvider> = ExtensionPointName.create("cidr.lang.moduleMapPlatformTypeProvider")

    /** The first registered provider's answer. */
    fun getPlatform(configuration: OCResolveConfiguration): ModuleMapPlatformType? =
      EP_NAME.extensionList.firstNotNullOfOrNull { it.getPlatform(configuration) }
  }
}
