/*
 * Allows module-map building in any project only while the Xcode installation is not reported
 * broken.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.xcode.Xcode

class AppCodeModuleMapManagerRequestor : ModuleMapManagerRequestor {
  override fun shouldBuildModuleMaps(project: Project): Boolean {
    return !Xcode.getInstance().isBroken
  }
}
