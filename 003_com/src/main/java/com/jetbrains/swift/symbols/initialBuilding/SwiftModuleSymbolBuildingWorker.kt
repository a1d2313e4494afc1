/*
 * Consumes one WorkItem at a time. For each item, it looks up the module in the configuration's
 * module cache, caches apinotes for library modules, and loads or builds the symbol table of each
 * valid Swift file in the module. Project services and a SerializationSession keyed by the info's
 * location hash are fetched once, when the worker is created. A map shared across all items
 * records which files were already classified, and its first-visit signal decides when serialized
 * tables are read.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.Consumer
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleFile
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.symbols.swiftoc.SwiftApinotesManager
import java.util.concurrent.ConcurrentHashMap

internal class SwiftModuleSymbolBuildingWorker(private val info: OCInitialBuildingInfo) : Consumer<WorkItem> {
  private val project: Project get() = info.project
  /**
   * Throws at construction if no location hash was set on the info.
   */
  private val session = SerializationSession(info.getLocationHash()!!)
  private val apinotesManager = SwiftApinotesManager.getInstance(project)

  private val symbolTablesCache = FileSymbolTablesCache.getInstance(project)
  private val moduleManager = SwiftModuleManager.getInstance(project)
  private val psiManager: PsiManager = PsiManager.getInstance(project)

  private val fileTypeRegistry: FileTypeRegistry = FileTypeRegistry.getInstance()
  /**
   * Shared by every item this worker consumes. Once a file's classification is stored, later
   * visits to that file see isNewFile as false.
   */
  private val fileTypeCache = ConcurrentHashMap<VirtualFile, Boolean>()

  override fun consume(item: WorkItem) {
    // Checked per item so a long run stops with cancellation once the project is disposed.
    if (project.isDisposed) throw ProcessCanceledException()

    val configuration = item.configuration
    // Items whose module name is not found in the cache for their configuration are skipped
    // without error.
    val module = moduleManager.cacheFor(configuration).getModule(item.moduleName) ?: return

    loadApinotes(item, module, configuration)
    loadOrBuildSymbols(module, configuration)
  }

  private fun loadApinotes(item: WorkItem, module: SwiftModule, configuration: OCResolveConfiguration) {
    // Only library modules get apinotes, and the module named SwiftNames.SWIFT_MODULE is excluded.
    if (item !is WorkItem.LibraryModule || module.name == SwiftNames.SWIFT_MODULE) return

    apinotesManager.forceCacheApinotes(module.name, configuration)
  }

  private fun loadOrBuildSymbols(module: SwiftModule, configuration: OCResolveConfiguration) {
    for (file in module.files) {
      if (!file.isValid) continue

      // Serialized tables are loaded only when a file is seen for the first time
      var isNewFile = false
      // The lambda runs only on a cache miss, which is what sets isNewFile. For example, when a
      // second module lists the same file, it gets the cached Boolean and skips deserialization.
      val isSwift = fileTypeCache.getOrPut(file) {
        isNewFile = true
        // SwiftModuleFile instances count as Swift without consulting the registry.
        file is SwiftModuleFile || fileTypeRegistry.isFileOfType(file, SwiftFileType.INSTANCE)
      }
      if (!isSwift) continue

      if (isNewFile) deserializeTables(file)

      // In library modules, a file that already has any table, such as one just deserialized, is
      // not loaded again; files of source modules always reach loadTable.
      if (module is SwiftLibraryModule && symbolTablesCache.allTablesForFileCount(file) > 0) continue

      loadTable(file, configuration)
    }
  }

  private fun deserializeTables(file: VirtualFile) {
    // SwiftModuleFile entries skip deserialization and only go through loadTable.
    if (file is SwiftModuleFile) return
    symbolTablesCache.deserializeTables(session, file)
  }

  private fun loadTable(file: VirtualFile, configuration: OCResolveConfiguration) {
    // Files with no PSI file are skipped.
    val psiFile = psiManager.findFile(file) ?: return
    val inclusionContext = SwiftResolveUtil.getInclusionContext(psiFile, configuration)
    // The table is requested for the file in the configuration's inclusion context; the returned
    // table is not kept here.
    FileSymbolTable.forFile(file, inclusionContext)
  }
}
