/*
 * Lets the IDE open a Swift package from a manifest or from a location where one can be found.
 * Opening starts from the located manifest, which HELPER records under KEY. Project setup code can
 * later fetch it through getProjectFileIfOpened. Creation of the project is logged to usage
 * statistics under the Swift Package Manager system id.
 */
package com.jetbrains.swift.swiftpm.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.CidrProjectOpenProcessor
import com.jetbrains.cidr.ProjectOpenHelper
import com.jetbrains.cidr.external.system.fus.CidrExternalUsageUtil
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerConstants
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest

class SwiftPackageManagerProjectOpenProcessor : CidrProjectOpenProcessor(HELPER) {
  companion object {
    private val KEY = Key.create<VirtualFile>("SPM.FILE_TO_OPEN_KEY")
    /**
     * HELPER only accepts files that SwiftPackageManifest.isValid approves.
     */
    private val HELPER: ProjectOpenHelper<VirtualFile> = ProjectOpenHelper(KEY) { SwiftPackageManifest.isValid(it) }

    /**
     * Returns whatever HELPER stored for this project during doOpenProject, via
     * getAndClearFileToOpenData.
     */
    fun getProjectFileIfOpened(project: Project): VirtualFile? {
      return HELPER.getAndClearFileToOpenData(project)
    }

    @JvmStatic
    fun canOpenProjectFile(file: VirtualFile): Boolean {
      return findProjectFile(file) != null
    }

    fun findProjectFile(file: VirtualFile): VirtualFile? {
      return SwiftPackageManifest.find(file)
    }
  }

  override val name: String get() = SwiftPackageManagerBundle.message("swift.package")

  override fun canOpenProject(file: VirtualFile): Boolean {
    return canOpenProjectFile(file)
  }

  override fun doOpenProject(virtualFile: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? {
    // Returns null, and opens nothing, when no manifest can be found for the chosen file.
    val projectFile = findProjectFile(virtualFile) ?: return null

    // The manifest is both the file opened and the data stored under KEY. The callback logs the
    // creation and returns true.
    return HELPER.openProject(projectFile, projectToClose, forceOpenInNewFrame, projectFile) {
      CidrExternalUsageUtil.logProjectCreated(SwiftPackageManagerConstants.SYSTEM_ID, it)
      true
    }
  }
}
