/*
 * Defines an Xcode workspace contract in which every member has a do-nothing default, so an
 * implementation overrides only what it supports and the nested EMPTY class supports nothing. The
 * companion keeps one workspace per Project in the project's user data, so setInstance must run
 * before getInstance returns anything.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider
import kotlin.jvm.JvmStatic

interface CoreXcodeWorkspace {

  fun getAllProjects(): List<PBXProjectFile> = emptyList()

  fun findProject(xcodeProjFile: VirtualFile?): PBXProjectFile? = null

  /**
   * The check uses all, so passing no files yields true.
   */
  fun ensureFilesWritable(vararg files: VirtualFile): Boolean = files.all { it.isWritable }

  fun getDerivedBuildLocationPaths(): BuildLocationPaths? = null

  // region Build System Integration

  fun getPreferredBuildSettingsProvider(reference: PBXReference): BuildSettingsProvider? = null

  fun fireProjectChangedNotifications(notifications: Notifications) = Unit

  fun getXcodeProjectTrackers(): XcodeProjectTrackers? = null

  // endregion
  // region Instances

  class EMPTY : CoreXcodeWorkspace

  companion object {
    private val XCODE_WORKSPACE_KEY = Key.create<CoreXcodeWorkspace>("XCODE_WORKSPACE")

    @JvmStatic
    fun getInstance(project: Project): CoreXcodeWorkspace? = project.getUserData(XCODE_WORKSPACE_KEY)

    @JvmStatic
    fun setInstance(project: Project, workspace: CoreXcodeWorkspace) = project.putUserData(XCODE_WORKSPACE_KEY, workspace)
  }

  // endregion
}
