/*
 * Reacts to a SourceKit notification map by finding the open editor named in its "key.name" entry.
 * An inspection-mode editor only gets its semaphore released. Otherwise, if no text updates are
 * queued, a pooled thread restarts code analysis for the editor's file under a read action.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.jetbrains.swift.sourcekitd.SourceKitService

class EditorNotificationCallback internal constructor(private val handler: SourceKitEditorStateHandler) : Function1<Map<String, Any?>, Unit> {
    override fun invoke(p1: Map<String, Any?>) {
        // A missing name or an unknown editor gives null here, so the notification is dropped.
        val editor = handler.myOpenEditors[p1["key.name"]]
        if (editor != null) {
            if (editor.inspectionMode) {
                editor.waitForSema.release()
            } else if (!editor.updateQueue.hasPendingItemsToProcess()) {
                ApplicationManager.getApplication().executeOnPooledThread {
                    ApplicationManager.getApplication().runReadAction(Computable<Unit> {
                        // The queue is checked again because updates may be queued before this
                        // task runs. In that case, or with a disposed project or an invalid file,
                        // the restart is skipped.
                        if (editor.updateQueue.hasPendingItemsToProcess() || editor.file.project.isDisposed || !editor.file.isValid) {
                            if (ApplicationManager.getApplication().isUnitTestMode) {
                                SourceKitService.LOG.warn("Skipped SourceKit notification: project.isDisposed=${editor.file.project.isDisposed}, file.isValid=${editor.file.isValid}")
                            }
                        } else {
                            DaemonCodeAnalyzer.getInstance(editor.file.project).restart(editor.file)
                            handler.myNotificationHandlerInTests?.invoke()
                        }
                    })
                }
            }
        }
    }
}
