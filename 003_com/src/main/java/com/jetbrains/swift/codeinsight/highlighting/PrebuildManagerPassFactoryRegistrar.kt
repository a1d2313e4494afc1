/*
 * Registers the project's PrebuildManager as a text-editor highlighting pass anchored first and
 * gives the returned pass id back to the manager; being DumbAware, this also runs during indexing.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project

internal class PrebuildManagerPassFactoryRegistrar : TextEditorHighlightingPassFactoryRegistrar, DumbAware {
  override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
    val prebuildManager = PrebuildManager.getInstance(project)
    // The id exists only once the registrar returns, so it is stored on the manager straight from
    // that call.
    prebuildManager.setPassId(
      registrar.registerTextEditorHighlightingPass(prebuildManager,
                                                   TextEditorHighlightingPassRegistrar.Anchor.FIRST,
                                                   -1,
                                                   false,
                                                   false))
  }
}
