// Stand-in for the C-family engine: header roots beyond a configuration's own where module maps are looked for
// (cidr.lang.moduleMapSearchRootProvider).
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot

interface ModuleMapSearchRootProvider {
  fun getExtraHeaderSearchRoots(configuration: OCResolveConfiguration): Sequence<HeadersSearchRoot>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ModuleMapSearchRootProvider> = ExtensionPointName.create("cidr.lang.moduleMapSearchRootProvider")
  }
}
