/*
 * Resolves and enumerates Swift modules, and the global symbols that modules export, for the
 * active resolve configuration. For a reference, a module processor is run over top-level modules
 * and its results are forwarded only when valid. With a name it does one lookup in the module
 * cache, and without a name it walks every module for completion. Symbol lookup under a module
 * qualifier goes through the top-level or explicit module, its file-symbol bundle and each
 * exported module's global symbols. Missing configuration, place or modules yield true, so callers
 * carry on with other lookups.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.ResolveState
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.fileCache.SwiftFileSymbolCache
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftModuleProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

object SwiftModuleResolve {
    @JvmStatic
    fun processModules(
        reference: SwiftReference<*>,
        resultProcessor: SwiftResultProcessor<in SwiftSymbol>
    ): Boolean {
        val name = resultProcessor.getName(reference)
        val context = reference.context
        val project = reference.project
        val place = SwiftPlace.of(context, project)
        val moduleProcessor = SwiftModuleProcessor(name, place)

        // Passes a null qualifier, so only top-level modules match; the returned flag is ignored
        // because results are read from the processor afterwards.
        processModules(null, moduleProcessor)
        // Returning true without results lets the caller go on to other kinds of symbols.
        if (!moduleProcessor.hasValidResults()) return true

        return resultProcessor.process(moduleProcessor.results)
    }

    @JvmStatic
    fun processModules(qualifierSymbol: SwiftModuleSymbol?, processor: SwiftSymbolProcessor): Boolean {
        // Processors that do not accept module declarations get nothing and are told to go on.
        if (!processor.acceptsKind(SwiftDeclarationKind.module)) return true

        val place = processor.place.place ?: return true
        val context = place
        val project = processor.project
        val configuration = SwiftConfigurationUtil.getActiveConfiguration(context) ?: return true
        val moduleCache = SwiftModuleManager.cacheForConfiguration(configuration)
        val name = processor.name
        val qualifier = qualifierSymbol?.qualifiedName

        // With a name it does one exact lookup: qualifier Foo and name Bar give Foo.Bar, and a
        // null qualifier gives just Bar.
        if (name != null) {
            val moduleName = QualifiedName(qualifier, name)
            val cachedModule = moduleCache.getModule(moduleName)
            if (cachedModule != null) {
                val symbol = cachedModule.getSymbol(project)
                if (symbol != null) {
                    return processor.process(symbol, ResolveState.initial())
                }
            }
            // Returns true both when the module is not cached and when it has no symbol.
            return true
        }

        // Without a name it enumerates modules for completion and stops as soon as the processor
        // returns false.
        return moduleCache.processAllModules { module ->
            processModuleForCompletion(module, qualifier, processor, project)
        }
    }

    private fun processModuleForCompletion(
        module: SwiftModule,
        qualifier: QualifiedName?,
        processor: SwiftSymbolProcessor,
        project: Project
    ): Boolean {
        // Only direct children of the qualifier are offered; modules at another level, or modules
        // without a symbol, give true so the walk goes on.
        return module.name.qualifier != qualifier ||
                module.getSymbol(project)?.let { processor.process(it, ResolveState.initial()) } ?: true
    }

    @JvmStatic
    fun processModuleSymbolsForQualifier(
        symbol: SwiftModuleSymbol,
        resolverProcessor: SwiftSymbolProcessor
    ): Boolean {
        // Casts the processor's place to SwiftContext before it looks up the configuration, and
        // returns true when there is none.
        val configuration = SwiftConfigurationUtil.getActiveConfiguration(resolverProcessor.place as SwiftContext?)
            ?: return true
        val swiftModuleCache = SwiftModuleManager.cacheForConfiguration(configuration)
        val globalSymbolsCache = SwiftSymbolsManager.getGlobalSymbolsCache(configuration)
        val project = configuration.project
        val fileSymbolCache = SwiftFileSymbolCache.getInstance(project)
        val moduleCache = ModuleMapManager.cacheForConfiguration(configuration)
        return processSymbolsInModuleAndDependencies(
            symbol.qualifiedName, resolverProcessor, configuration, swiftModuleCache,
            globalSymbolsCache, fileSymbolCache, moduleCache
        )
    }

    @JvmStatic
    fun processSymbolsInModuleAndDependencies(
        rootModule: QualifiedName,
        resolverProcessor: SwiftSymbolProcessor,
        configuration: OCResolveConfiguration,
        swiftModuleCache: SwiftModuleManager.Cache,
        globalSymbolsCache: SwiftSymbolsManager.GlobalSymbolsCache,
        fileSymbolCache: SwiftFileSymbolCache,
        moduleCache: ModuleMapManager.Cache
    ): Boolean {
        // Symbol lookup starts at the module name returned by findTopLevelOrExplicitModuleName for
        // the root name, not at the root name itself.
        val topLevelModuleName = findTopLevelOrExplicitModuleName(rootModule, moduleCache)
        val topLevelModule = swiftModuleCache.getModule(topLevelModuleName) ?: return true
        val moduleBundle = fileSymbolCache.getBundleCache(topLevelModule, configuration)
        // Goes through each module exported by the bundle and stops at the first processor result
        // that is false; exported modules missing from the cache are skipped.
        return moduleBundle.exportedModules.all { moduleName ->
            val exportedModule = swiftModuleCache.getModule(moduleName) ?: return@all true
            val symbols = globalSymbolsCache.getGlobalSymbolsForModule(exportedModule)
            symbols.process(resolverProcessor, SwiftGlobalSymbols.ProcessingContext())
        }
    }
}
