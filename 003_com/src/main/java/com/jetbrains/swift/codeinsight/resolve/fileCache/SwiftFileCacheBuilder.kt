/*
 * Computes the global symbols visible from one file under that file's active resolve
 * configuration. build chooses a path. Files the OC resolver supports start from their module-map
 * module. Other files, and those with no module found, start from the Swift symbol table:
 * symbol-kind imports become their own provider, while the current module, plain imports and
 * default modules feed two ImportedModulesCollection instances through each module's bundle cache.
 * buildGlobalSymbols then merges these into one SwiftMultiGlobalSymbols.
 */
package com.jetbrains.swift.codeinsight.resolve.fileCache

import com.intellij.psi.PsiFile
import com.intellij.psi.ResolveState
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.OCLanguageUtils
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalExtensionSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbolsImpl
import com.jetbrains.swift.codeinsight.resolve.SwiftMultiGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleResolve
import com.jetbrains.swift.codeinsight.resolve.reference.findTopLevelOrExplicitModuleName
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftImportSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.codeinsight.resolve.isInvalid

/**
 * Reachable only through buildFileCache, which creates one builder per call and runs build once on
 * it.
 */
class SwiftFileCacheBuilder private constructor(private val file: PsiFile, private val configuration: OCResolveConfiguration) {
  private val project = file.project
  private val swiftModuleCache = SwiftModuleManager.cacheForConfiguration(configuration)
  private val globalSymbolsCache = SwiftSymbolsManager.getGlobalSymbolsCache(configuration)
  private val fileSymbolCache: SwiftFileSymbolCache = SwiftFileSymbolCache.getInstance(project)

  private val moduleCache = ModuleMapManager.cacheForConfiguration(configuration)

  /**
   * Receives each added bundle's exported modules; extensionModules receives its extension
   * modules, and any overlap is dropped when the result is built.
   */
  private val importedModules = ImportedModulesCollection(configuration, moduleCache)
  private val extensionModules = ImportedModulesCollection(configuration, moduleCache)

  /**
   * Set only by processImportedSymbols. It stays null when the file has no Swift symbol table, and
   * then no provider is added for it.
   */
  private var importedSymbols: SwiftGlobalSymbols? = null

  private fun build(): SwiftGlobalSymbols {
    if (OCLanguageUtils.supportsResolve(file))
      processOCFile()
    else
      processSwiftFile()

    return buildGlobalSymbols()
  }

  private fun processOCFile() {
    val moduleMapManager = ModuleMapManager.getInstance(project)
    val module = moduleMapManager.findModule(file.virtualFile!!, configuration)

    if (module != null)
      // Adds the root module, stopping at an explicit module, so a file in a submodule picks up
      // the dependencies of that whole root module.
      addModuleAndDeps(module.rootModuleStoppingAtExplicit.moduleName)
    else
      processSwiftFile()
  }

  private fun processSwiftFile() {
    val table = getSymbolTableForSwiftFile()
    if (table != null)
      processImportedSymbols(table)

    // The current module is lifted to its top level before its dependencies are added, so a file
    // in a submodule sees the same exports as the top-level module.
    getCurrentModuleForSwiftFile(file)?.let(::getTopLevel)?.let(::addModuleAndDeps)

    for (importedModule in getImports(table))
      addModuleAndDeps(importedModule)
  }

  /**
   * An unqualified name is already top level. For a qualified name, the name comes from
   * findTopLevelOrExplicitModuleName. If the cache has no module with that name, the error is
   * logged and the given module is used.
   */
  private fun getTopLevel(swiftModule: SwiftModule): SwiftModule {
    if (swiftModule.name.qualifier == null)
      return swiftModule
    val topLevelModuleName = findTopLevelOrExplicitModuleName(swiftModule.name, moduleCache)
    if (topLevelModuleName == swiftModule.name)
      return swiftModule
    return swiftModuleCache.getModule(topLevelModuleName) ?: run {
      OCLog.LOG.error("Missing top level module for ${swiftModule.name} in $configuration")
      return swiftModule
    }
  }

  private fun processImportedSymbols(table: FileSymbolTable) {
    // Collects symbols from kinded imports into a provider that is separate from the module-based
    // ones.
    importedSymbols = SwiftGlobalSymbolsImpl.fillGlobalSymbols(SwiftGlobalSymbols.SymbolsOrigin.SWIFT, file, SwiftPlace.of(file), false, false) {
      processSymbolImports(it, table)
    }
  }

  // Imports with an explicit kind bring in single symbols resolved in the named module
  private fun processSymbolImports(processor: Processor<in OCSymbol>, table: FileSymbolTable) {
    val place = SwiftPlace.of(file)
    table.processFile { symbol ->
      if (symbol is SwiftImportSymbol) {
        symbol.getImportKind()?.let {
          // A kinded import whose name has no qualifier gives no module to search, so it is
          // skipped and the table scan goes on.
          val moduleName = symbol.importedModuleName.qualifier ?: return@processFile true
          val symbolName = symbol.importedModuleName.name

          // Matches only importable declarations named symbolName. States marked invalid are
          // passed over while the search continues.
          val resolverProcessor: SwiftSymbolProcessor = object : SwiftAbstractSymbolProcessor<SwiftSymbol>(symbolName, place, SwiftDeclarationKind.IMPORTABLE) {
            override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
              if(!state.isInvalid()) return processor.process(symbol as OCSymbol)
              return true
            }
          }

          // The module search's result becomes this visitor's result, so a false returned by the
          // outer processor also stops the scan of the file table.
          return@processFile SwiftModuleResolve.processSymbolsInModuleAndDependencies(
            moduleName, resolverProcessor, configuration, swiftModuleCache, globalSymbolsCache, fileSymbolCache, moduleCache)
        }
      }
      return@processFile true
    }
  }

  private fun getSymbolTableForSwiftFile(): FileSymbolTable? {
    // Returns null when the file has no containing SwiftFile. Then no symbol imports are gathered,
    // and getImports yields only the default modules.
    val originalPsiFile = SwiftResolveUtil.findContainingFile(file) as? SwiftFile ?: return null
    val context = SwiftResolveUtil.getInclusionContext(originalPsiFile, configuration)
    return FileSymbolTable.forFile(originalPsiFile, context)
  }

  private fun getImports(table: FileSymbolTable?): Iterable<QualifiedName> {
    if(table == null) return defaultImports()
    // The linked set keeps the imports in first-seen order and drops duplicates. An explicit
    // import of a default module keeps its earlier place, because the defaults are appended last.
    val result = linkedSetOf<QualifiedName>()
    table.processFile { symbol ->
      if (symbol is SwiftImportSymbol && symbol.getImportKind() == null) {
        result.add(findTopLevelOrExplicitModuleName(symbol.importedModuleName, moduleCache))
      }
      true
    }
    result.addAll(defaultImports())
    return result
  }

  private fun defaultImports() = listOf(SwiftNames.SWIFT_MODULE, SwiftNames.CONCURRENCY_MODULE)

  private fun getCurrentModuleForSwiftFile(file: PsiFile): SwiftModule? {
    return SwiftModuleUtil.getModuleForSwiftFile(file, swiftModuleCache)
  }

  private fun addModuleAndDeps(moduleName: QualifiedName) {
    // A name missing from the module cache is ignored without any logging.
    val module = swiftModuleCache.getModule(moduleName) ?: return
    addModuleAndDeps(module)
  }

  private fun addModuleAndDeps(module: SwiftModule) {
    val bundle = fileSymbolCache.getBundleCache(module, configuration)
    importedModules.addAll(bundle.exportedModules)
    extensionModules.addAll(bundle.extensionModules)
  }

  private fun buildGlobalSymbols(): SwiftGlobalSymbols {
    val result = SwiftMultiGlobalSymbols(file)
    importedSymbols?.let { result.addProvider(it) }


    val symbols = getImportedSymbols(importedModules)
    // Must run before the extensions are mapped, so a module that is fully imported is not also
    // wrapped as an extension-only provider.
    extensionModules.removeAll(importedModules)
    val extensions = getImportedSymbols(extensionModules).map { SwiftGlobalExtensionSymbols(it) }

    // Providers are added in this order: symbol imports, then imported modules, then extension
    // modules.
    for (globalSymbols in sequenceOf(symbols, extensions).flatten()) {
      result.addProvider(globalSymbols)
    }

    return result
  }

  private fun getImportedSymbols(collection: ImportedModulesCollection) =
    collection.getImported().mapNotNull(::getSymbols)

  private fun getSymbols(moduleName: QualifiedName): SwiftGlobalSymbols? {
    // Returns null for names missing from the cache, and getImportedSymbols drops these through
    // mapNotNull.
    val module = swiftModuleCache.getModule(moduleName) ?: return null
    return globalSymbolsCache.getGlobalSymbolsForModule(module)
  }

  companion object {
    @JvmStatic
    fun buildFileCache(file: PsiFile): SwiftGlobalSymbols {
      // A file with no active configuration gets SwiftGlobalSymbols.EMPTY without any builder
      // being created.
      return SwiftFileCacheBuilder(file, SwiftConfigurationUtil.getActiveConfiguration(file) ?: return SwiftGlobalSymbols.EMPTY).build()
    }
  }
}
