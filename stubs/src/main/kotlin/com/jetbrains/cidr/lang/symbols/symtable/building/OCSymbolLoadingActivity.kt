// Stand-in for the C-family engine: the step that decides which files get symbol tables.
package com.jetbrains.cidr.lang.symbols.symtable.building

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.workspace.OCWorkspace

object OCSymbolLoadingActivity {
  /** The workspace's source files and what the table providers add; an empty set when collecting fails. */
  @JvmStatic
  fun getFilesToBuildCachesForSafely(project: Project, indicator: ProgressIndicator?): Set<VirtualFile> {
    return try {
      indicator?.checkCanceled()
      val result = LinkedHashSet<VirtualFile>()
      for (configuration in OCWorkspace.getInstance(project).configurations) result.addAll(configuration.sources)
      result.addAll(FileSymbolTablesCache.getInstance(project).filesToBuildTablesFor)
      result
    }
    catch (e: ProcessCanceledException) {
      throw e
    }
    catch (e: RuntimeException) {
      OCLog.LOG.warn("Cannot collect the files to build symbol tables for: $e")
      emptySet()
    }
  }
}
