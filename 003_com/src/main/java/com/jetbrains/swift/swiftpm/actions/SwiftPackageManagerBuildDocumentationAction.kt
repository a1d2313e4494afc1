package com.jetbrains.swift.swiftpm.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.jetbrains.swift.preview.SwiftDoccArchiveWebServerRootsProvider
import com.jetbrains.swift.settings.SwiftDoccSettings
import com.jetbrains.swift.settings.SwiftDoccTargetSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

class SwiftPackageManagerBuildDocumentationAction : SwiftPackageManagerAction(SwiftPackageManagerBundle.messagePointer("build.documentation")), DumbAware {
  override fun isAvailable(project: Project): Boolean = Companion.isAvailable(project)

  override fun actionPerformed(project: Project, e: AnActionEvent) {
    build(project)
  }

  companion object {
    fun isAvailable(project: Project): Boolean =
      SwiftPackageManagerWorkspace.getInstance(project).isStandaloneSwiftPackageProject()

    fun build(project: Project, openPreview: Boolean = false) {
      // Called for its side effect only; the returned settings are discarded.
      SwiftDoccSettings.getInstance(project, true)
      // Archive generation runs in the callback, so it starts only after the symbol graphs are
      // dumped.
      dumpSymbolGraphs(project) {
        generateDocCArchives(project) { _, target ->
          if (openPreview)
            // A target with no DocC settings gets no preview; the null result skips opening the
            // browser.
            SwiftDoccTargetSettings.getInstance(target.targetId.asString(), project = project)
              ?.let { SwiftDoccArchiveWebServerRootsProvider.openDocCPreviewInBrowser(it) }
        }
      }
    }
  }
}
