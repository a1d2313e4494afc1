/*
 * Writes the global symbols of each Swift module found in the project's workspace configurations
 * into one module.swift file per module, under a swift_modules directory next to the project's
 * base directory. print walks the configurations and processes each distinct SdkInfo only once.
 * For each module that is not a source module and passes the top-level-or-explicit check, it
 * collects the symbols inside a read action and hands them to SymbolWriter. getPath sets the
 * folder layout from the SDK and the module name.
 */
package com.jetbrains.swift.module.helper

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.io.createDirectories
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfoManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils
import com.jetbrains.swift.codeinsight.resolve.module.isSourceModule
import com.jetbrains.swift.codeinsight.resolve.processor.CollectingSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.isTopLevelOrExplicitModule
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import java.io.BufferedWriter
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.outputStream
import kotlin.text.Charsets

private class SDKPrinter(private val project: Project) {
    /**
     * Resolved against the parent of the base directory, so output lands beside the project; the
     * non-null assertion throws if the project has no base path.
     */
    private val targetDir = Paths.get(project.basePath!!).parent.resolve("swift_modules")

    /**
     * Passed as the third SymbolWriter argument on every write; nothing shown here sets it to
     * true.
     */
    private var printInternalSymbols = false

    fun print() {

        val workspace = OCWorkspace.getInstance(project)
        val configurations = workspace.configurations

        val swiftModuleManager = SwiftModuleManager.getInstance(project)
        val sdkInfoManager = SdkInfoManager.getInstance(project)
        val swiftSymbolsManager = SwiftSymbolsManager.getInstance(project)
        val moduleMapManager = ModuleMapManager.getInstance(project)

        val seenSdks = mutableSetOf<SdkInfo>()

        for (configuration in configurations) {
            // Configurations with no SdkInfo are skipped, and the lookup runs inside a read
            // action.
            val sdkInfo = runReadAction { sdkInfoManager.getSdkInfo(configuration) } ?: continue
            // add returns false for an SdkInfo already seen, so configurations sharing an SDK
            // produce one output tree, taken from the first of them.
            if (!seenSdks.add(sdkInfo)) continue

            val globalSymbolsCache = swiftSymbolsManager.getGlobalSymbolsCache(configuration)
            val moduleCache = swiftModuleManager.cacheFor(configuration)
            val moduleMapCache = moduleMapManager.cacheFor(configuration)

            moduleCache.processAllModules { module ->
                if (module.isSourceModule || !isTopLevelOrExplicitModule(module.name, configuration, moduleMapCache)) return@processAllModules true
                // Symbol lookup reads indexed data, so it runs under a read action; file writing
                // below happens outside it.
                val collectedSymbols = runReadAction { collectSymbols(globalSymbolsCache, module) }

                printSymbolsToFile(module, collectedSymbols, sdkInfo)

                // Returning true keeps processAllModules going, as the skip branch above also
                // does.
                true
            }
        }
    }

    fun collectSymbols(
        globalSymbolsCache: SwiftSymbolsManager.GlobalSymbolsCache,
        module: SwiftModule,
    ): List<SwiftSymbol> {
        val moduleSymbols = globalSymbolsCache.getGlobalSymbolsForModule(module)
        // SwiftDeclarationKind.ALL lets the collector accept every declaration kind.
        val collector = CollectingSymbolProcessor(
            null,
            SwiftPlace.of(project),
            SwiftDeclarationKind.ALL,
        )
        moduleSymbols.process(collector, SwiftGlobalSymbols.ProcessingContext())
        return collector.collectedSymbols
    }

    fun printSymbolsToFile(module: SwiftModule, symbols: List<SwiftSymbol>, sdkInfo: SdkInfo): Unit {
        val targetPath = targetDir.resolve(getPath(sdkInfo, module))
        // Creates any missing parent folders, so the first module of a new SDK does not fail.
        targetPath.createDirectories()
        val moduleFile = targetPath.resolve("module.swift")
        // use closes the writer, flushing its buffer, even if writing throws; an existing
        // module.swift is overwritten.
        BufferedWriter(
            moduleFile.outputStream().writer(Charsets.UTF_8)
        ).use { writer ->
            SymbolWriter(writer, "", printInternalSymbols)
                .writeSymbols(symbols)
        }
    }

    // Relative layout: <swift version>/<architecture>/<sdk dir>/<module name>
    private fun getPath(sdkInfo: SdkInfo, module: SwiftModule): Path {
        val swiftVersion = sdkInfo.swiftVersion.toCompactString()
        val architecture = sdkInfo.architecture
        val sdkName = SwiftModuleIOCacheUtils.buildSdkDirName(sdkInfo.sdk, sdkInfo.sdkVariant)
        val moduleName = module.name.toString()
        // The parts are joined with the platform separator and parsed back, giving a relative path
        // such as version/architecture/sdkDir/ModuleName.
        return Path.of(
            sequenceOf(
                swiftVersion,
                architecture,
                sdkName,
                moduleName,
            ).joinToString(File.separator)
        )
    }
}
