/*
 * A highlighting pass that only triggers prebuilds. Collecting finds a resolve configuration for
 * the file, fetches cached prebuild info for it, and launches the prebuild in the project's
 * coroutine scope. Any missing piece ends the pass early.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValuesManager
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.highlighting.PrebuildManager.Companion.undispatchedLaunch

class PrebuildHighlightingPass(
  private val file: PsiFile,
  private val manager: PrebuildManager,
  project: Project,
  document: Document,
) : TextEditorHighlightingPass(project, document, false), DumbAware {
  override fun doCollectInformation(progress: ProgressIndicator) {
    // Without loaded symbol tables the pass starts nothing.
    if (!FileSymbolTablesCache.areSymbolsLoaded(file.project)) return

    // OCLanguage and Swift files use their active configuration, while other files use their
    // virtual file's preselected one; a null result stops here.
    val configuration = if (file.language == OCLanguage.getInstance() || file.language == SwiftLanguage.INSTANCE) {
      OCFileActiveConfigurationCache.getActiveConfiguration(file)
    } else {
      file.virtualFile?.let {
        OCResolveConfigurations.getPreselectedConfiguration(it, file.project)
      }
    } ?: return

    // Prebuild info is cached per configuration under PrebuildManager.key via
    // PrebuildInfoProvider, and null means no prebuild.
    val prebuildInfo = CachedValuesManager.getManager(configuration.project)
      .getParameterizedCachedValue(configuration, PrebuildManager.key, PrebuildManager.PrebuildInfoProvider, false, configuration) ?: return

    // The progress indicator is not passed on, and runPrebuildIfNeededSafely swallows
    // cancellation.
    configuration.project.coroutineScope.undispatchedLaunch { runPrebuildIfNeededSafely(manager, prebuildInfo) }
  }

  /**
   * Nothing is applied, because the pass exists only for its side effect.
   */
  override fun doApplyInformationToEditor() {}
}
