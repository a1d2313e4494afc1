/*
 * Caches Swift resolve results and symbol tables for one project, and clears each cache when the
 * matching kind of change arrives on the project message bus. Any PSI change clears the two
 * recursive resolve contexts. An out-of-code-block change clears the global type reference cache
 * and the source-module symbols of every configuration. Dropping all symbol tables clears every
 * configuration cache and both type reference caches. A per-thread flag can switch resolve off,
 * and then each entry point returns a neutral value without caching it. Dumb mode makes
 * checkEnvironment throw IndexNotReadyException.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.AnyPsiChangeListener
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.OCFileSymbolTableListener
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache
import com.jetbrains.swift.codeinsight.resolve.module.isSourceModule
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.newResultProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.assertIsTopLevelOrExplicitModule
import com.jetbrains.swift.codeinsight.resolve.reference.moduleWithNonExplicitSubmodules
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftLocalSymbols
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.ocswift.OCSwiftObjcNameInfo
import com.jetbrains.swift.symbols.ocswift.OCSwiftObjcNameManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

open class SwiftSymbolsManagerImpl(private val project: Project) : SwiftSymbolsManager {
  /**
   * Used when checkTypes is true; getResolveContext picks between this context and the completion
   * context.
   */
  private val primaryResolveContext = RecursiveResolveContext(true, project)
  /**
   * Used for resolves without type checks, so their results never mix with those of type-checked
   * resolves.
   */
  private val resolveContextForCompletion = RecursiveResolveContext(false, project)
  /**
   * Keys are weak and values soft, so entries can also vanish under memory pressure;
   * out-of-code-block changes clear this map.
   */
  private val globalTypeReferenceCache =
    CollectionFactory.createConcurrentWeakKeySoftValueMap<SwiftGlobalTypeReference, List<SwiftSymbolResult<*>>>()
  /**
   * Holds only references from files in the module IO cache; only onAllSymbolTablesDropped clears
   * it.
   */
  private val staticLibraryTypeReferenceCache =
    CollectionFactory.createConcurrentWeakKeySoftValueMap<SwiftGlobalTypeReference, List<SwiftSymbolResult<*>>>()
  /**
   * One GlobalSymbolsCacheImpl per resolve configuration, each holding its own source and library
   * module caches.
   */
  private val globalSymbolsCache = CollectionFactory.createConcurrentWeakKeySoftValueMap<OCResolveConfiguration, GlobalSymbolsCacheImpl>()
  private var modCount = 0L
  /**
   * Starts as true on every thread; doWithoutSwiftResolve sets it to false for the length of a
   * call.
   */
  private val isResolveEnabledThreadLocal = ThreadLocal.withInitial { true }

  init {
    val connection = project.messageBus.connect()
    connection.subscribe(PsiManagerImpl.ANY_PSI_CHANGE_TOPIC, object : AnyPsiChangeListener {
      // Runs before physical and non-physical changes alike, so cached types and resolves never
      // outlive the PSI they were computed on.
      override fun beforePsiChanged(isPhysical: Boolean) {
        clearLocalResolveCaches()
      }
    })
    connection.subscribe(FileSymbolTablesCache.OUT_OF_CODE_BLOCK_TOPIC, PsiModificationTracker.Listener {
      // Library module symbols and static library references are kept, because out-of-code-block
      // edits only affect source modules.
      globalTypeReferenceCache.clear()
      globalSymbolsCache.values.forEach(GlobalSymbolsCacheImpl::clearSourceModules)
    })
    connection.subscribe(OCFileSymbolTableListener.TOPIC, object : OCFileSymbolTableListener {
      override fun onAllSymbolTablesDropped() {
        // Drops library module caches too, since every configuration cache is discarded along with
        // it.
        globalSymbolsCache.clear()
        globalTypeReferenceCache.clear()
        staticLibraryTypeReferenceCache.clear()
      }
    })
  }

  private fun clearLocalResolveCaches() {
    primaryResolveContext.clear()
    resolveContextForCompletion.clear()
  }

  override fun getGlobalSymbolsCache(configuration: OCResolveConfiguration): SwiftSymbolsManager.GlobalSymbolsCache {
    // getOrPut on a concurrent map may run the factory twice in a race, but only the first stored
    // instance is kept and returned.
    return globalSymbolsCache.getOrPut(configuration) { GlobalSymbolsCacheImpl(configuration) }
  }

  override fun getLocalSymbols(file: PsiFile): SwiftLocalSymbols {
    // The EMPTY result is not cached, so the symbols are built on a later call once indexing ends,
    // resolve is re-enabled or tables may be built.
    if (!areSymbolsAvailable()) {
      return SwiftLocalSymbols.EMPTY
    }
    // The value depends on the file and the global PSI modification count, so any PSI change
    // rebuilds the local symbols.
    return CachedValuesManager.getManager(project).getCachedValue(file, LOCAL_SYMBOLS_KEY,
                                                                  {
                                                                    val symbols = SwiftBuildingService.getInstance().createLocalSymbols(file)
                                                                    CachedValueProvider.Result.create(symbols, file, PsiModificationTracker.MODIFICATION_COUNT)
                                                                  }, false)
  }

  override fun <E> getType(expression: E, typeComputer: SwiftTypeComputer<E>): SwiftType {
    // UNKNOWN is returned without being stored, so a later call with resolve enabled still
    // computes the real type.
    if (!isResolveEnabled) {
      return SwiftType.UNKNOWN
    }
    // Non-Swift expressions pass null, which skips only the validity check, not the dumb-mode and
    // cancellation checks.
    checkEnvironment(expression as? SwiftPsiElement)
    return resolveContext.cacheOrGet(expression!!, CacheKind.Type) { typeComputer.`fun`(expression) }
  }

  override fun <E> cacheIsMutable(expression: E, supplier: () -> Boolean): Boolean {
    // With resolve disabled, the expression is treated as mutable.
    if (!isResolveEnabled) {
      return true
    }
    if (expression is SwiftPsiElement) {
      checkEnvironment(expression)
    }
    return resolveContext.cacheOrGet(expression!!, CacheKind.Mutability, supplier)
  }

  override fun <T : SwiftSymbol> multiResolve(reference: SwiftReference<T>, checkTypes: Boolean): List<SwiftSymbolResult<out T>> {
    if (!isResolveEnabled) {
      return listOf()
    }
    checkEnvironment(null)
    // Global type references bypass the recursive resolve context and go to the longer-lived maps,
    // which survive ordinary PSI changes.
    if (reference is SwiftGlobalTypeReference) {
      return multiResolveGlobalTypeReference(reference, checkTypes) as List<SwiftSymbolResult<out T>>
    }
    val resolveContext = getResolveContext(checkTypes)
    return resolveContext.cacheOrGet(reference, CacheKind.Companion.resolve()) { doResolve(reference, checkTypes) }
  }

  private fun multiResolveGlobalTypeReference(reference: SwiftGlobalTypeReference, checkTypes: Boolean): List<SwiftSymbolResult<*>> {
    val map = getMapForResolve(reference)
    return map.getOrPut(reference) { doResolve(reference, checkTypes) }
  }

  // References from files of the module IO cache are kept apart, as they survive out-of-code-block changes
  private fun getMapForResolve(reference: SwiftGlobalTypeReference): ConcurrentMap<SwiftGlobalTypeReference, List<SwiftSymbolResult<*>>> {
    val file = reference.containingFile
    // A reference without a containing file goes to globalTypeReferenceCache.
    return if (file != null && SwiftModuleIOCache.getInstance().isInCache(file)) staticLibraryTypeReferenceCache else globalTypeReferenceCache
  }

  override fun <T : SwiftSymbol> multiResolve(reference: SwiftReference<out T>, resultProcessor: SwiftResultProcessor<in T>): Boolean {
    if (!isResolveEnabled) {
      return false
    }
    checkEnvironment(null)
    // Incomplete names or checks up to one argument produce partial results that differ from a
    // full resolve, so they run without caching.
    if (resultProcessor.incompleteName || resultProcessor.checkUpToArgument != -1) {
      val resolveContext = getResolveContext(resultProcessor.checkTypes)
      return resolveContext.runWithoutCaching(reference, { true }) { reference.doMultiResolve(resultProcessor) }
    }
    else {
      // The full cached result list is reused, and the processor's own return value becomes the
      // result.
      val results = multiResolve(reference, resultProcessor.checkTypes)
      return resultProcessor.process(results)
    }
  }

  override fun <T : SwiftSymbol> getReference(referenceElement: SwiftReferenceElement<T>): SwiftReference<T> {
    checkEnvironment(referenceElement)
    val containingFile = referenceElement.containingFile
    // The same element yields the same SwiftReference instance until the file's reference cache is
    // rebuilt; the unchecked cast relies on createSwiftReference matching the element's type.
    return getReferenceCache(containingFile).getOrPut(referenceElement) { referenceElement.createSwiftReference() } as SwiftReference<T>
  }

  private fun getReferenceCache(file: PsiFile): ConcurrentMap<SwiftReferenceElement<*>, SwiftReference<*>> {
    // The map depends only on the file, so any change to that file starts a fresh, empty map.
    return CachedValuesManager.getManager(project).getCachedValue(file, REFERENCE_CACHE_KEY,
                                                                  {
                                                                    CachedValueProvider.Result.create(
                                                                      ConcurrentHashMap<SwiftReferenceElement<*>, SwiftReference<*>>(),
                                                                      file)
                                                                  },

                                                                  false)
  }

  override fun <T : OCLazyNamedSymbol, I : OCSwiftObjcNameInfo> getName(symbol: T, computer: (T) -> I): I? {
    // Name info is looked up only while symbols are available; otherwise the result is null.
    val nameManager = if (areSymbolsAvailable()) OCSwiftObjcNameManager.getInstance(project) else null
    return nameManager?.getNameInfo(symbol, computer)
  }

  override fun getResolveContext(checkTypes: Boolean): RecursiveResolveContext {
    return if (checkTypes) primaryResolveContext else resolveContextForCompletion
  }

  private val isResolveEnabled: Boolean
    get() = isResolveEnabledThreadLocal.get()

  private fun areSymbolsAvailable(): Boolean {
    // The dumb-mode check comes first, so no later check runs while indexing is in progress.
    return isUpToDate() && isResolveEnabled && FileSymbolTablesCache.shouldBuildTables()
  }

  override fun isUpToDate(): Boolean {
    return !DumbService.getInstance(project).isDumb
  }

  override fun <T> doWithoutSwiftResolve(callable: () -> T): T {
    // Only the outermost call resets the flag: a nested call finds it already false and just runs
    // the callable, so resolve stays off until the outer call returns.
    if (isResolveEnabled) {
      try {
        isResolveEnabledThreadLocal.set(false)
        return callable()
      }
      finally {
        isResolveEnabledThreadLocal.set(true)
      }
    }
    return callable()
  }

  private fun checkEnvironment(psi: PsiElement?) {
    // Throws even when psi is null; then cancellation is checked, and only a non-null element is
    // checked for validity.
    if (!isUpToDate()) {
      throw IndexNotReadyException.create()
    }
    ProgressManager.checkCanceled()
    if (psi != null) {
      PsiUtilCore.ensureValid(psi)
    }
  }

  private fun <T : SwiftSymbol> doResolve(reference: SwiftReference<T>, checkTypes: Boolean): List<SwiftSymbolResult<out T>> {
    val results = ArrayList<SwiftSymbolResult<out T>>()
    // With type checking, the first non-empty batch of results ends the resolve
    reference.doMultiResolve(newResultProcessor(false, checkTypes) {
      if (it.isEmpty()) {
        return@newResultProcessor true
      }
      results.addAll(it)
      return@newResultProcessor !checkTypes
    })
    return results
  }

  /**
   * Builds and holds the global symbols for one configuration, keeping source modules apart from
   * library modules so that they can be cleared separately.
   */
  private inner class GlobalSymbolsCacheImpl(private val configuration: OCResolveConfiguration) : SwiftSymbolsManager.GlobalSymbolsCache {
    private val sourceModuleCache = CollectionFactory.createConcurrentSoftValueMap<SwiftModule, SwiftGlobalSymbols>()
    private val libraryModuleCache = CollectionFactory.createConcurrentSoftValueMap<SwiftModule, SwiftGlobalSymbols>()
    /**
     * Filled either by buildCache as a side effect or on demand by getAllBridgingHeaders.
     */
    private val sourceModuleBridgingHeaders = CollectionFactory.createConcurrentSoftValueMap<SwiftSourceModule, SwiftAllBridgingHeaders>()

    override fun getGlobalSymbolsForModule(module: SwiftModule): SwiftGlobalSymbols {
      if (!areSymbolsAvailable()) {
        return SwiftGlobalSymbols.EMPTY
      }
      // Keeping the two caches apart lets clearSourceModules drop only source module symbols.
      val cache = if (module.isSourceModule()) sourceModuleCache else libraryModuleCache
      return cache.getOrPut(module) { buildCacheForModuleWithSubmodules(module) }
    }

    override fun getAllBridgingHeaders(module: SwiftSourceModule): SwiftAllBridgingHeaders {
      // If buildCache already stored headers for this module they are returned; otherwise the
      // bridging symbols are built and only their headers are kept.
      return sourceModuleBridgingHeaders.getOrPut(module) { module.buildBridgingSymbols().allBridgingHeaders }
    }

    /**
     * Bridging headers are left in place; they are overwritten the next time buildCache runs for
     * the module.
     */
    fun clearSourceModules() {
      sourceModuleCache.clear()
    }

    private fun buildCacheForModuleWithSubmodules(module: SwiftModule): SwiftGlobalSymbols {
      assertIsTopLevelOrExplicitModule(module.name, configuration)
      val allSymbols = getModulesWithSubmodules(module)
        .map { buildCache(it) }
        .toList()
      // A module without usable submodules is returned as is, without a SwiftMultiGlobalSymbols
      // wrapper.
      if (allSymbols.size == 1) {
        return allSymbols[0]
      }
      val wrapper = SwiftMultiGlobalSymbols(module)
      for (symbolsForSingleModule in allSymbols) {
        wrapper.addProvider(symbolsForSingleModule)
      }
      return wrapper
    }

    private fun getModulesWithSubmodules(swiftModule: SwiftModule): Sequence<SwiftModule> {
      // A module missing from the module map is treated as having no submodules.
      val moduleSymbol = ModuleMapManager.getInstance(configuration.project).cacheFor(configuration).findModule(swiftModule.name)
                         ?: return sequenceOf(swiftModule)
      val swiftModuleCache = SwiftModuleManager.cacheForConfiguration(configuration)
      // Submodules whose names have no Swift module in this configuration are dropped from the
      // sequence.
      return moduleSymbol.moduleWithNonExplicitSubmodules().mapNotNull { swiftModuleCache.getModule(it.moduleName) }
    }

    /**
     * Library modules return their own symbols; source modules also merge in symbols from their
     * bridging headers.
     */
    fun buildCache(module: SwiftModule): SwiftGlobalSymbols {
      val swiftSymbols = module.buildModuleCache(configuration)
      if (module !is SwiftSourceModule) {
        return swiftSymbols
      }
      val (headers, bridgingSymbols) = module.buildBridgingSymbols()
      // Stored here so that getAllBridgingHeaders can reuse the headers without building the
      // bridging symbols again.
      sourceModuleBridgingHeaders[module] = headers
      // The comparisons with EMPTY are by identity, so only the shared EMPTY instance counts as
      // empty.
      if (bridgingSymbols === SwiftGlobalSymbols.EMPTY) {
        return swiftSymbols
      }
      return when {
        swiftSymbols === SwiftGlobalSymbols.EMPTY -> bridgingSymbols
        else -> SwiftAndBridgedSymbols(swiftSymbols, bridgingSymbols, module)
      }
    }

  }

  companion object {
    /**
     * Key under which each file stores its cached local symbols; it is used only by
     * getLocalSymbols.
     */
    private val LOCAL_SYMBOLS_KEY = Key.create<CachedValue<SwiftLocalSymbols>>("LOCAL_SYMBOLS_KEY")
    private val REFERENCE_CACHE_KEY = Key.create<CachedValue<ConcurrentMap<SwiftReferenceElement<*>, SwiftReference<*>>>>(
      "REFERENCE_CACHE_KEY")
  }
}
