/*
 * Watches every virtual-file content change in the application and tells the SourceKit service
 * manager to mark all editors for closing. This happens when Objective-C, Swift or module-map
 * files change anywhere other than the active editor. initComponent subscribes a bulk listener on
 * the application message bus. After each batch of events, the listener filters the changed files
 * and calls isActiveEditor to decide whether to skip the notification. A companion flag disables
 * the listener entirely for tests.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ApplicationComponent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.jetbrains.cidr.lang.OCFileType
import com.jetbrains.cidr.modulemap.ModuleMapFileType
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager

class SwiftSourceKitEditorManager : ApplicationComponent {
    override fun initComponent() {
        ApplicationManager.getApplication()
            .messageBus
            .connect()
            .subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
                override fun after(events: List<VFileEvent>) {
                    if (myDisableInTests) {
                        return
                    }

                    // Only content-change events are considered; creations, deletions and other
                    // events are dropped. Despite its name, editedEvents holds files, not events.
                    val files = events.mapNotNull { (it as? VFileContentChangeEvent)?.file }
                    val editedEvents = files.filter { it.fileType in FILE_TYPES }
                    if (editedEvents.isNotEmpty()) {
                        //Don't notify SourceKitService if only the file in the active editor was changed
                        if (editedEvents.size > 1 || !isActiveEditor(editedEvents.first())) {
                            SourceKitServiceManager.getInstance().markAllEditorsForClosing()
                        }
                    }
                }
            })
    }

    /**
     * True if, in any open project, the selected text editor is this file's editor. A file with
     * no open editor in a project never counts as active there.
     */
    private fun isActiveEditor(file: VirtualFile): Boolean {
        return ProjectManager.getInstance().openProjects.any {
            val fileEditorManager = FileEditorManager.getInstance(it)
            val selectedEditor = fileEditorManager.selectedTextEditor
            // Only a TextEditor counts here. Its editor is compared with the project's selected
            // text editor, so a file that is open but not focused is not active.
            val editor = (fileEditorManager.getSelectedEditor(file) as? TextEditor)?.editor
            editor != null && selectedEditor == editor
        }
    }

    companion object {
        /**
         * Each changed file's fileType is checked against this list.
         */
        val FILE_TYPES = listOf<LanguageFileType>(OCFileType.INSTANCE, SwiftFileType.INSTANCE, ModuleMapFileType.INSTANCE)

        /**
         * Kept on the companion and set through setDisableInTests. While true, the listener
         * returns before looking at any event.
         */
        private var myDisableInTests = false

        fun setDisableInTests(value: Boolean) {
            myDisableInTests = value
        }
    }
}
