/*
 * Precomputes how Swift type references resolve and writes the results to disk under a cache root.
 * buildCache first writes a table of common names grouped by SDK. Then, for each workspace
 * configuration, it resolves every file of every module in parallel on the default dispatcher and
 * writes one serialized map per file. Per-file maps key each reference's results by the start
 * offset of its name element. All writes share one serializer under a lock, and nothing is written
 * when there is no cache root.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.io.outputStream
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedReferenceResults
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveIOCache
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveResult
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveSerializer
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveService
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveService.Companion.sdkInfoKey
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import org.jetbrains.annotations.TestOnly

class SwiftResolveCacheBuilder(val project: Project, path: Path?) {
    /**
     * Null when no path is given or the path is not found in the VFS; resolution still runs, but
     * writeValue then skips every write.
     */
    private val cacheRoot: VirtualFile?
    private val serializer = SwiftCachedResolveSerializer()

    init {
        cacheRoot = path?.let { VirtualFileManager.getInstance().findFileByNioPath(path) }
    }

    fun buildCache() = runBlocking {
        val start = System.currentTimeMillis()
        val psiManager = PsiManager.getInstance(project)
        buildCommonNamesCache()

        for (configuration in OCWorkspace.getInstance(project).configurations) {
            // coroutineScope waits for every file job of this configuration, so the PSI caches are
            // dropped only after all of them finish.
            coroutineScope {
                SwiftModuleManager.cacheForConfiguration(configuration).processAllModules { module ->
                    for (file in module.files) {
                        launch(Dispatchers.Default) {
                            val map = buildCacheForFile(file, psiManager)
                            val context = SwiftContext.of(file, project)
                            writeValue(context, map)
                        }
                    }
                    // Returning true lets processAllModules go on to the remaining modules.
                    true
                }
            }
            runWriteAction { psiManager.dropPsiCaches() }
        }
        OCLog.LOG.info("Resolve cache built in ${System.currentTimeMillis() - start} ms.")
    }

    private fun buildCommonNamesCache() {
        // Seeded from the previously saved table, so SDKs not matched in this run keep their old
        // entries, while names matched again are overwritten.
        val mutableMap =
            mutableMapOf<String, MutableMap<QualifiedName, SwiftCachedResolveResult>>() // sdk to (name to resolve)
        SwiftCachedResolveIOCache.getInstance().loadCommonNamesCache(project).forEach { (sdk, map) ->
            mutableMap[sdk] = map.toMutableMap()
        }
        for (field in SwiftCommonClassNames::class.java.fields) {
            // Fields that are not a QualifiedName are skipped, and so are names without a
            // qualifier.
            val name = field[SwiftCommonClassNames] as? QualifiedName ?: continue
            name.qualifier ?: continue
            // The search is by short name only; the callback keeps just type symbols whose full
            // qualified name matches, storing one entry per SDK, with a later match in the same
            // SDK replacing an earlier one.
            SwiftGlobalProjectSymbolsCache.processTopLevelSymbols(project, { symbol ->
                if (symbol !is SwiftTypeSymbol || !symbol.hasQualifiedName(name, project)) return@processTopLevelSymbols true
                // Throws if the symbol has no containing file or that file has no SDK key.
                val file = symbol.containingFile!!
                val sdk = file.sdkInfoKey!!
                val result = SwiftCachedResolveResult.fromSymbolWithDefaultSubstitutorInfo(symbol, project)
                val map = mutableMap.computeIfAbsent(sdk) { mutableMapOf() }
                map[name] = result
                true
            }, name.name)
        }
        // If this context has no virtual file, getRelativePath gives an empty path and the table
        // lands directly under the cache root.
        writeValue(SwiftContext.of(project), mutableMap)
    }

    @TestOnly
    suspend fun buildCacheForFileTestOnly(
        virtualFile: VirtualFile,
        psiManager: PsiManager
    ): MutableMap<Int, SwiftCachedReferenceResults>? {
        return buildCacheForFile(virtualFile, psiManager)
    }

    private suspend fun buildCacheForFile(
        virtualFile: VirtualFile,
        psiManager: PsiManager,
    ): MutableMap<Int, SwiftCachedReferenceResults> = readAction {
        val context = SwiftContext.of(virtualFile, project)
        val map = hashMapOf<Int, SwiftCachedReferenceResults>()
        (psiManager.findFile(virtualFile) as? SwiftFile)?.accept(object : SwiftRecursiveVisitor() {
            override fun visitReferenceTypeElement(o: SwiftReferenceTypeElement) {
                // Children are visited first, so nested references get their entries before this
                // one.
                super.visitReferenceTypeElement(o)
                if (o.swiftReference !is SwiftTypeReference) return
                val complete = o.multiResolveReference(true)
                val symbols = complete.map { it.symbol }
                // Drops symbols already found by the first call, so the lists never share a
                // symbol: if the first call gives A and the second gives A and B, incomplete holds
                // only B.
                val incomplete = o.multiResolveReference(false).filterNot { it.symbol in symbols }

                val completeCached = complete.map { SwiftCachedResolveResult.fromSymbolResult(it, context) }
                val incompleteCached = incomplete.map { SwiftCachedResolveResult.fromSymbolResult(it, context) }
                // Two references whose name elements start at the same offset overwrite each
                // other; throws if the element has no name element.
                map[o.nameElement!!.startOffset] = SwiftCachedReferenceResults(completeCached, incompleteCached)
            }
        })
        map
    }

    private fun writeValue(key: SwiftContext, value: Any) {
        val basePath = cacheRoot?.toNioPath() ?: return
        val relativePath = getRelativePath(key) ?: return
        val cachePath = basePath.resolve(relativePath)
        val pathToFile = cachePath.resolve(FILE_NAME)
        // File jobs write concurrently, and the lock keeps each withContext context tied to its
        // own write.
        synchronized(serializer) {
            serializer.withContext(key) {
                writeToStream(pathToFile.outputStream(), value)
            }
        }
    }

    companion object {
        const val FILE_NAME = "resolve.cache"
        fun getRelativePath(key: SwiftContext): Path? {
            // A context with no virtual file maps to the root itself, while a file with no path to
            // the root gives null, which makes writeValue skip it.
            val virtualFile = key.virtualFile ?: return Path.of("")
            val relativePath = SwiftModuleIOCache.getInstance().getRelativePathToRoot(virtualFile) ?: return null
            return relativePath
        }
    }

}
