/*
 * Exposes Xcode unloaded resolve contexts to the OC workspace. It only reads an XcodeMetaData
 * instance that already exists and never creates one. If none exists, it reports not ready and
 * returns empty lists.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.workspace.OCUnloadedResolveContext
import com.jetbrains.cidr.lang.workspace.OCUnloadedResolveContextsManager

class XcodeUnloadedResolveContextManager : OCUnloadedResolveContextsManager {
  /**
   * Ready only once the metadata exists and is not in the middle of synchronizing the OC
   * workspace.
   */
  override fun isReady(project: Project): Boolean {
    val metaData = XcodeMetaData.getInstanceIfCreated(project) ?: return false
    return !metaData.isSynchronizingOCWorkspace
  }

  override fun getAllUnloadedContexts(project: Project): List<OCUnloadedResolveContext> {
    val metaData = XcodeMetaData.getInstanceIfCreated(project) ?: return emptyList()
    return metaData.allUnloadedContexts.asList()
  }

  /**
   * Contexts of every build configuration that includes the file are concatenated in that order
   * into one immutable list.
   */
  override fun getAllUnloadedContextsForFile(project: Project, sourceFile: VirtualFile): List<OCUnloadedResolveContext> {
    val metaData = XcodeMetaData.getInstanceIfCreated(project) ?: return emptyList()
    return metaData.getBuildsConfigurationsForFile(sourceFile)
      .flatMap(metaData::getUnloadedContextsMap)
      .let(ContainerUtil::immutableList)
  }
}
