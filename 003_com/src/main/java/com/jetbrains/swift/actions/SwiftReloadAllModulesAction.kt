/*
 * Handles a user command that, after a yes/no confirmation, clears the Swift module caches for the
 * current project and rebuilds them. actionPerformed clears three module caches, starts a Swift
 * cache rebuild, invalidates symbol tables and PSI caches, drops library modules and restarts code
 * analysis. update enables the action only when a project is present.
 */
package com.jetbrains.swift.actions

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.OCSymbolLoadingActivity
import com.jetbrains.cidr.lang.symbols.symtable.OCSymbolTablesBuildingActivity
import com.jetbrains.cidr.lang.symbols.symtable.OCWorkerActivity
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftCacheBuilder
import com.jetbrains.swift.codeinsight.resolve.module.SwiftInMemoryModuleCache
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleIOCache

class SwiftReloadAllModulesAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        val result = Messages.showYesNoDialog(e.project, SwiftBundle.message("action.reload.all.modules.are.you.sure"),
            SwiftBundle.message("action.reload.all.modules"), Messages.getWarningIcon())
        // Only a NO answer stops here; otherwise every cache below is reset.
        if (result == Messages.NO) {
            return
        }

        // The caches are cleared before reloadSwiftModules so the rebuild cannot pick up old
        // module data.
        SwiftModuleIOCache.getInstance().clearCacheImmediately()
        SwiftModuleManager.getInstance(project).invalidateModuleCache()
        SwiftInMemoryModuleCache.getInstance(project).clearCache()
        reloadSwiftModules(project)

        // Raising the modification count marks cached file symbol tables as outdated.
        FileSymbolTablesCache.getInstance(project).incModificationCount()
        PsiManager.getInstance(project).dropPsiCaches()

        SwiftSymbolsManager.getInstance(project).clearAllLibraryModules()
        DaemonCodeAnalyzer.getInstance(project).restart()
    }

    private fun reloadSwiftModules(project: Project) {
        val activity = OCSymbolTablesBuildingActivity.getInstance(project)
        // The lambda gets a progress indicator. If getProvider returns null, no tasks run, and the
        // caches stay cleared.
        activity.runSymbolActivity("rebuildSwiftModules") { indicator ->
            val allFiles = OCSymbolLoadingActivity.getFilesToBuildCachesForSafely(project, indicator)
            SwiftCacheBuilder.getProvider(project, indicator, allFiles)?.let { taskProvider ->
                OCWorkerActivity.processTasks(project, indicator, 0.0, 1.0, taskProvider)
            }
        }
    }

    /**
     * This matches the early return in actionPerformed: the action is disabled when the event has
     * no project.
     */
    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        presentation.isEnabled = e.project != null
    }
}
