/*
 * Builds the global symbol set for one file along one of two paths. Files where OC resolve applies
 * are mapped through the module map to a single module bundle. Other files, and OC files with no
 * module-map module, collect explicitly imported symbols plus the bundles of the current module
 * and of every imported module. Bundles go into a FileCache, and imported symbols are kept only
 * when any were processed. Instances exist only inside buildFileCache, which yields EMPTY when the
 * file has no resolve configuration.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.PsiFile
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.OCLanguageUtils
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleIOCache
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.psi.types.SwiftPlace

class SwiftFileCacheBuilder private constructor(
  private val file: PsiFile,
  private val configuration: OCResolveConfiguration,
  private val resolveService: SwiftResolveService
) {
  private val project = file.project
  private val fileCache: FileCache = FileCache()
  private var importedSymbols: SwiftGlobalSymbols? = null

  /**
   * Each instance is built once; the chosen path fills fileCache and importedSymbols before
   * FileCache.build combines them.
   */
  private fun build(): SwiftGlobalSymbols {
    if (OCLanguageUtils.supportsResolve(file)) {
      processOCFile()
    }
    else {
      processSwiftFile()
    }
    // importedSymbols is still null here when no symbol import was processed.
    return fileCache.build(file, configuration, importedSymbols)
  }

  private fun processSwiftFile() {
    processImportedSymbols()

    val curModule = getCurrentModuleName()
    if (curModule != null) {
      addModuleAndDeps(curModule)
    }

    this.resolveService.processFileImports(file, configuration, Processor { importedModule ->
      addModuleAndDeps(importedModule)
      true
    })
  }

  /**
   * Unknown module names, or names with no module for this configuration, add nothing.
   */
  private fun addModuleAndDeps(moduleName: String) {
    val bundle = getModuleBundle(moduleName)
    if (bundle != null) {
      this.fileCache.append(bundle)
    }
  }

  private fun getModuleBundle(moduleName: String): ModuleBundle? {
    val module = SwiftModuleManager.getInstance(this.project).getModule(this.configuration, moduleName, true)
    if (module != null) {
      return SwiftFileSymbolCache.getInstance(this.project).getBundleCache(module)
    }
    return null
  }

  private fun processImportedSymbols() {
    val globalSymbols = SwiftGlobalSymbolsImpl(this.file)
    val pr = SwiftGlobalSymbolsImpl.SymbolProcessor(globalSymbols, SwiftPlace.of(this.file))

    this.resolveService.processSymbolImports(this.file, this.configuration, pr)

    // Symbols are compacted and stored only if the processor handled at least one import, so an
    // import-free file passes null on to FileCache.build.
    if (pr.isAnyProcessed) {
      globalSymbols.compact()
      this.importedSymbols = globalSymbols
    }
  }

  private fun getCurrentModuleName(): String? {
    val virtualFile = SwiftResolveUtil.getVirtualFile(this.file) ?: return null
    // A file found in the module IO cache takes its module name from that file; otherwise the
    // configuration's source module is used, and the result is null if it has none.
    return if (SwiftModuleIOCache.getInstance().isInCache(virtualFile)) {
      SwiftModuleUtil.getModuleName(virtualFile)
    }
    else {
      SwiftModuleManager.getInstance(this.project).getSourceModule(this.configuration)?.name
    }
  }

  private fun processOCFile() {
    val instance = ModuleMapManager.getInstance(this.project)
    val virtualFile = this.file.virtualFile
    val module = instance.findModule(virtualFile, this.configuration)
    if (module != null) {
      addModuleAndDeps(module.qualifiedName)
    }
    else {
      // With no module-map module, the OC file goes through the Swift import path instead.
      processSwiftFile()
    }
  }

  companion object {
    @JvmStatic
    fun buildFileCache(file: PsiFile): SwiftGlobalSymbols {
      val resolveService = SwiftResolveService.getInstance(file.project)
      val configuration = resolveService.getConfiguration(file)
      // A file with no resolve configuration gets SwiftGlobalSymbols.EMPTY, and no builder is
      // created.
      return configuration?.let { SwiftFileCacheBuilder(file, it, resolveService) }?.build() ?: SwiftGlobalSymbols.EMPTY
    }
  }
}
