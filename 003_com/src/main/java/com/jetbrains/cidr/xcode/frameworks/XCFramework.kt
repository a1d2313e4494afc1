/*
 * Wraps an .xcframework directory and picks the slice that matches a target's build settings.
 * resolveFrameworkRoot passes the base SDK and the ARCHS list to the inherited overload.
 * findRealFramework turns the chosen path into a VirtualFile and wraps it as a RealFramework.
 */
package com.jetbrains.cidr.xcode.frameworks

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework
import com.jetbrains.cidr.xcode.model.XCBuildSettings
import org.jetbrains.annotations.Contract
import java.nio.file.Path

class XCFramework(rootFile: Path) : XCFrameworkBase(rootFile) {
  fun resolveFrameworkRoot(buildSettings: XCBuildSettings): Path? {
    // Without a base SDK no slice can be chosen, so the result is null.
    val platform = buildSettings.baseSdk ?: return null
    val architectures = buildSettings.getBuildSetting("ARCHS").stringList.toHashSet()
    return resolveFrameworkRoot(platform, architectures)
  }

  fun findRealFramework(project: Project, buildSettings: XCBuildSettings): RealFramework? {
    // The result is null if no slice matches or the path is not found in the VFS, which is looked
    // up without a refresh.
    val frameworkDir = VfsUtil.findFile(resolveFrameworkRoot(buildSettings) ?: return null, false) ?: return null

    return RealFramework(project, frameworkDir, null)
  }

  companion object {
    const val FILE_EXTENSION = "xcframework"

    @JvmStatic
    @Contract("null -> null")
    fun create(file: VirtualFile?): XCFramework? {
      // Only directories with the xcframework extension are accepted; null, plain files and other
      // bundles give null.
      if (file != null && file.isDirectory && FileUtil.extensionEquals(file.path, FILE_EXTENSION)) {
        return XCFramework(file.toNioPath())
      }
      return null
    }
  }
}
