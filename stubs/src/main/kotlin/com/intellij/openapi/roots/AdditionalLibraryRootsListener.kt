// Stand-in for the IDE platform: told when a plug-in's extra library roots change. The host keeps no library
// model, so the change is only logged.
package com.intellij.openapi.roots

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface AdditionalLibraryRootsListener {
  companion object {
    private val LOG = Logger.getInstance(AdditionalLibraryRootsListener::class.java)

    @JvmStatic
    fun fireAdditionalLibraryChanged(project: Project, presentableLibraryName: String?, oldRoots: Collection<VirtualFile>,
                                     newRoots: Collection<VirtualFile>, libraryNameForDebug: String) {
      LOG.debug("$libraryNameForDebug roots of ${project.name}: $newRoots")
    }
  }
}
