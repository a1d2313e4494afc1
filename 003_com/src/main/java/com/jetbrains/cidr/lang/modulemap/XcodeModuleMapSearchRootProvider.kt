/*
 * Supplies extra header search roots for module map resolution: the local frameworks that
 * LocalFrameworkPlatformCache lists for the configuration's platform. Swift package configurations
 * get none.
 */
package com.jetbrains.cidr.lang.modulemap

import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapSearchRootProvider
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot

class XcodeModuleMapSearchRootProvider : ModuleMapSearchRootProvider {

  override fun getExtraHeaderSearchRoots(configuration: OCResolveConfiguration): Sequence<HeadersSearchRoot> {
    val project = configuration.project
    return LocalFrameworkPlatformCache.getInstance(project).collectAvailableFrameworksFor(configuration).asSequence()
  }

}
