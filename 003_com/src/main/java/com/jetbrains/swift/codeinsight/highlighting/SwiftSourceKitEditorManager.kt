/*
 * Watches file-system content changes and tells SourceKitServiceManager to mark all editors for
 * closing when a changed Objective-C, Swift or module map file is not just the one file being
 * edited. Initializer subscribes a new listener to the application message bus once the workspace
 * is loaded, and the connection lives as long as the project's SwiftDisposableRoot. A flag in the
 * companion lets tests turn the reaction off.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.jetbrains.cidr.lang.OCFileType
import com.jetbrains.cidr.lang.modulemap.ModuleMapFileType
import com.jetbrains.cidr.lang.workspace.RunAfterOCWorkspaceIsLoaded
import com.jetbrains.swift.SwiftDisposableRoot
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import org.jetbrains.annotations.TestOnly

class SwiftSourceKitEditorManager : BulkFileListener {
  companion object {
    @TestOnly
    fun setDisableInTests(value: Boolean) {
      myDisableInTests = value
    }

    /**
     * Lives in the companion, so one value is shared by every listener instance.
     */
    private var myDisableInTests = false
  }

  private val fileTypes: List<LanguageFileType> = listOf(OCFileType.INSTANCE, SwiftFileType.INSTANCE, ModuleMapFileType.INSTANCE)

  override fun after(events: MutableList<out VFileEvent>) {
    if (myDisableInTests)
      return
    // Only content changes count; other event kinds are dropped here.
    val editedFiles = events
      .asSequence()
      .filterIsInstance<VFileContentChangeEvent>()
      .map { it.file }
      .filter { fileTypes.contains(it.fileType) }
      .toList()
    if (editedFiles.isNotEmpty()) {
      // Example: one changed Swift file shown in the selected editor does nothing; two changed
      // files, or one file that is not selected, marks all editors for closing.
      if (editedFiles.size > 1 || !isActiveEditor(editedFiles.first())) {
        SourceKitServiceManager.getInstance().markAllEditorsForClosing()
      }
    }
  }

  class Initializer : RunAfterOCWorkspaceIsLoaded {
    override fun runActivity(project: Project) {
      // Each run subscribes its own listener, and disposing the project's root ends that
      // subscription.
      val connection = ApplicationManager.getApplication().messageBus.connect(SwiftDisposableRoot.getInstance(project))
      connection.subscribe(VirtualFileManager.VFS_CHANGES, SwiftSourceKitEditorManager())
    }
  }

  private fun isActiveEditor(file: VirtualFile): Boolean {
    // True if, in any open project, the selected text editor is the editor showing this file.
    return ProjectManager.getInstance().openProjects.any {
      val manager = FileEditorManager.getInstance(it)
      val selectedEditor = manager.selectedTextEditor
      // A non-text editor gives null from the safe cast; the null check on selectedEditor stops
      // two nulls from counting as a match.
      selectedEditor != null && selectedEditor == (manager.getSelectedEditor(file) as? TextEditor)?.editor
    }
  }
}
