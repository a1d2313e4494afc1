/*
 * Decides whether an extra Objective-C symbol table applies to a Swift file. A file qualifies only
 * if none of the given tables is Objective-C and it is a Swift file in some configuration's source
 * module. That set of bridged files is cached per project and recomputed when compiler settings,
 * resolve configurations, the selected configuration or source files change. When the check
 * passes, the file's PSI is looked up under a read action and its ocSymbolTable is read.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValueProvider.Result
import com.intellij.psi.util.CachedValuesManager
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.OCAdditionalFileSymbolTableBuilder
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.psi.impl.SwiftFileImpl
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager

class OCSwiftAdditionalFileSymbolTableBuilder : OCAdditionalFileSymbolTableBuilder() {
    /**
     * Cache key for the project's set of bridged Swift files.
     */
    private val bridgedFilesKey = Key.create<CachedValue<Set<VirtualFile>>>("PROJECT_BRIDGED_SWIFT_FILES")

    override fun buildAdditionalTables(project: Project, file: VirtualFile, tables: MutableCollection<out FileSymbolTable>) {
        if (!shouldBuildTables(project, file, tables)) {
            return
        }
        // PSI lookup needs a read action; an invalid file, or PSI that is not a SwiftFileImpl,
        // yields null.
        ApplicationManager.getApplication().runReadAction(Computable {
            (if(file.isValid) PsiManager.getInstance(project).findFile(file) as? SwiftFileImpl else null)?.ocSymbolTable})
    }

    override fun shouldBuildTables(project: Project, file: VirtualFile, tables: MutableCollection<out FileSymbolTable>): Boolean {
        // If any table is already Objective-C, no extra table is built.
        val hasObjC = tables.any{it.signature.myLanguageKind == CLanguageKind.OBJ_C}
        if (!hasObjC && FileTypeManager.getInstance().isFileOfType(file, SwiftFileType.INSTANCE)) {
            // The cached set is built once and then reused until a tracker changes, so the
            // membership check is cheap per call.
            return CachedValuesManager.getManager(project).getCachedValue(project, bridgedFilesKey, object : CachedValueProvider<Set<VirtualFile>> {
                override fun compute(): Result<Set<VirtualFile>> {
                    return getBridgedFiles(project)
                }
            }, false).contains(file)
        }
        return false
    }

    private fun getBridgedFiles(project: Project): Result<Set<VirtualFile>> {
        val allFiles = mutableSetOf<VirtualFile>()
        val workspace = OCWorkspace.getInstance(project)
        // Collects the files of each configuration's source module; configurations without one add
        // nothing, and files shared by several configurations appear once in the set.
        workspace.configurations.forEach { configuration ->
            ApplicationManager.getApplication().runReadAction(Computable{
                SwiftModuleManager.cacheForConfiguration(configuration).sourceModule?.files
            })?.let {
                allFiles.addAll(it)
            }
        }
        // These four workspace trackers are the cache's dependencies; a change in any of them
        // invalidates the set.
        return Result.create<Set<VirtualFile>>(allFiles, *workspace.modificationTrackers.run {
            arrayOf(compilerSettingsTracker, resolveConfigurationsTracker,
                    selectedResolveConfigurationTracker, sourceFilesTracker)
        })
    }
}
