// Stand-in for the C-family engine: a workspace's source of unloaded resolve contexts (extension point cidr.lang.unloadedResolveContextsManager).
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface OCUnloadedResolveContextsManager {
  fun isReady(project: Project): Boolean

  fun getAllUnloadedContexts(project: Project): List<OCUnloadedResolveContext>

  fun getAllUnloadedContextsForFile(project: Project, sourceFile: VirtualFile): List<OCUnloadedResolveContext>

  companion object {
    val EP_NAME: ExtensionPointName<OCUnloadedResolveContextsManager> =
      ExtensionPointName.create("cidr.lang.unloadedResolveContextsManager")

    /** The unloaded contexts of every registered manager that is ready, in registration order. */
    fun getAllUnloadedContexts(project: Project): List<OCUnloadedResolveContext> =
      EP_NAME.extensionList.filter { it.isReady(project) }.flatMap { it.getAllUnloadedContexts(project) }

    fun getAllUnloadedContextsForFile(project: Project, sourceFile: VirtualFile): List<OCUnloadedResolveContext> =
      EP_NAME.extensionList.filter { it.isReady(project) }.flatMap { it.getAllUnloadedContextsForFile(project, sourceFile) }
  }
}
