/*
 * Resolves Swift API notes for modules. Callers pass a symbol with a PSI context, or a module name
 * with a configuration. The code finds the owning module and active configuration, then loads and
 * parses a .apinotes file found beside the module's headers or in the toolchain. Results are
 * cached per module name and SDK in one shared concurrent soft-value map, with a NONE sentinel for
 * modules that have no usable notes. The whole cache is cleared whenever allowed modules are
 * invalidated on the project message bus.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiElement
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.module.ModuleId
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfoManager
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import org.jetbrains.annotations.ApiStatus
import java.io.File

class SwiftApinotesManagerImpl(private val project: Project) : SwiftApinotesManager {
    private val moduleMapManager = ModuleMapManager.getInstance(project)

    init {
        // Clears every entry, NONE sentinels included, so a module whose notes were missing is
        // searched again after invalidation.
        project.messageBus.connect().subscribe(AllowedModules.INVALIDATION_TOPIC, Runnable { cache.clear() })
    }

    /**
     * Keyed by module name plus SDK info, so one module under two SDKs gets separate entries. Soft
     * values can be reclaimed under memory pressure and are then recomputed on the next lookup.
     */
    private val cache = ContainerUtil.createConcurrentSoftValueMap<ModuleId, SwiftApinotes>()
    override fun getSwiftName(symbol: OCSymbol, context: PsiElement?): QualifiedName? {
        return getApinotes(symbol, context)?.let { apinotes -> apinotes.getSwiftName(symbol) }
    }

    override fun getSwiftBridge(symbol: OCSymbol, context: PsiElement?): QualifiedName? {
        return getApinotes(symbol, context)?.let { apinotes -> apinotes.getSwiftBridge(symbol) }
    }

    override fun getObjcBridge(symbol: SwiftTypeSymbol): OCSwiftTranslateResult? {
        val qualifiedName = symbol.getQualifiedName(project)
        val moduleName = if (qualifiedName.qualifier != null) qualifiedName.leftmostModuleName else null
        val containingFile = symbol.containingFile ?: return null
        val configuration = SwiftConfigurationUtil.getActiveConfiguration(containingFile, project) ?: return null

        // A qualified name in module M reads M's notes. An unqualified name, or one in the Swift
        // module, reads Foundation's notes instead.
        return if (moduleName != null && moduleName != SwiftNames.SWIFT_MODULE) {
            getApinotes(moduleName, configuration)
        }
        else {
            getApinotes(SwiftNames.FOUNDATION, configuration)
        }?.getObjcBridge(qualifiedName)
    }

    /**
     * Called only for its side effect: the lookup fills the cache, or stores NONE, and the result
     * is dropped.
     */
    override fun forceCacheApinotes(moduleName: QualifiedName, configuration: OCResolveConfiguration) {
        getApinotes(moduleName.leftmostModuleName, configuration)
    }


    companion object {
        /**
         * Built anew on each read as the SourceKit toolchain lib path plus "swift".
         */
        @get:ApiStatus.Internal
        val swiftLibDir: File
            get() {
                val toolchainLibPath = SourceKitServiceManager.getInstance().toolchainLibPath
                return File(toolchainLibPath, "swift")
            }
    }

    private fun getApinotes(symbol: OCSymbol, context: PsiElement?): SwiftApinotes? {
        // Without a context there is no active configuration to resolve against, so no notes are
        // returned.
        if (context == null) return null
        val configuration = SwiftConfigurationUtil.getActiveConfiguration(context) ?: return null
        val name = findModuleName(symbol, configuration) ?: return null
        return getApinotes(name, configuration)
    }

    /**
     * Uses the root module's name, so a symbol in a submodule is matched against its top-level
     * module's notes. Returns null when there is no containing file or module.
     */
    private fun findModuleName(symbol: OCSymbol, configuration: OCResolveConfiguration): QualifiedName? {
        return symbol.containingFile
            ?.let { moduleMapManager.findModule(it, configuration) }
            ?.rootModule?.moduleName
    }

    override fun getApinotes(moduleName: QualifiedName, configuration: OCResolveConfiguration): SwiftApinotes? {
        val key = ModuleId(moduleName, SdkInfoManager.getSdkInfoOf(configuration))

        // computeIfAbsent stores NONE rather than null for missing notes, so the miss itself is
        // cached; callers see null instead.
        return cache.computeIfAbsent(key) { computeApinotes(moduleName, configuration) }.let {
            if (it === SwiftApinotes.NONE) return null
            return it
        }
    }

    private fun computeApinotes(moduleName: QualifiedName, configuration: OCResolveConfiguration): SwiftApinotes {
        val file = getApinotesText(moduleName, configuration) ?: return SwiftApinotes.NONE

        return try {
            SwiftApinotes.create(moduleName, file.context)
        }
        catch (e: Throwable) {
            // ControlFlowException, such as cancellation, is rethrown unlogged. Any other failure
            // is logged with the file path and cached as NONE.
            if (e is ControlFlowException) {
                throw e
            }
            OCLog.LOG.error("An error happened on reading of ${file.file()}", e)
            return SwiftApinotes.NONE
        }
    }

    /**
     * The path is a lambda because it is read only for the error message when parsing fails.
     */
    private data class ApinotesFile(val context: String, val file: () -> String)

    private fun getApinotesText(moduleName: QualifiedName, configuration: OCResolveConfiguration): ApinotesFile? {
        /**
         * Notes beside the module's headers take precedence; the toolchain copy is read only when
         * none is found there.
         */
        return getApinotesFromFrameworkHeaders(moduleName, configuration) ?: getApinotesFromToolchain(moduleName, configuration)
    }

    private fun getApinotesFromFrameworkHeaders(moduleName: QualifiedName, configuration: OCResolveConfiguration): ApinotesFile? {
        val module = moduleMapManager.cacheFor(configuration).findModule(moduleName)
        val pathResolver = module?.pathResolver ?: return null
        // Resolved through the module's header search, e.g. module Foo looks for Foo.apinotes.
        val file = pathResolver.resolveHeader(moduleName.toString() + ".apinotes") ?: return null
        if (!file.exists()) return null

        val text = VfsUtilCore.loadText(file)
        return ApinotesFile(text) { file.path }
    }

    private fun getApinotesFromToolchain(moduleName: QualifiedName, configuration: OCResolveConfiguration): ApinotesFile? {
        val path = getSwiftToolchainApinotesPath(configuration) ?: return null
        val file = File(path, moduleName.toString() + ".apinotes")
        if (!file.exists()) return null

        val text = FileUtil.loadFile(file)
        return ApinotesFile(text) { file.path }
    }

    private fun getSwiftToolchainApinotesPath(configuration: OCResolveConfiguration): File? {
        // Apinotes are looked up in lib/swift/apinotes first; if that directory is missing,
        // fall back to the platform's prebuilt modules or architecture directory.
        val toolchainLibSwiftPath = swiftLibDir
        val apinotesDir = File(toolchainLibSwiftPath, "apinotes")
        if (apinotesDir.exists()) return apinotesDir

        // The fallback directory is not checked here; the exists check on the file in
        // getApinotesFromToolchain covers a missing one.
        return getSwiftToolchainModulesPath(configuration)
    }

    private fun getSwiftToolchainModulesPath(configuration: OCResolveConfiguration): File? {
        val toolchainLibSwiftPath = swiftLibDir
        val sdkInfo = SdkInfoManager.getSdkInfoOf(configuration)
        if (sdkInfo == null) return null

        val platformPathItem = File(toolchainLibSwiftPath, sdkInfo.platform)
        val prebuiltModules = File(platformPathItem, "prebuilt-modules")
        if (prebuiltModules.exists()) return prebuiltModules

        // E.g. for platform P and architecture A this returns swift/P/prebuilt-modules when
        // present, otherwise swift/P/A, which may not exist.
        return File(platformPathItem, sdkInfo.architecture)
    }

}
