/*
 * Keeps sourcekitd editor sessions in step with IDE documents and turns semantic-info and
 * module-interface queries into open, replacetext and close requests. Each opened file gets an
 * Editor entry in myOpenEditors, keyed by its path. Document edits are queued per editor and sent
 * as replacetext requests measured in UTF-8 bytes. Documentupdate notifications either wake a
 * waiting inspection request or restart highlighting. Public requests run on a pooled thread while
 * the caller polls the result with waitFor, checking for cancellation between polls.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.ExceptionUtil
import com.intellij.util.concurrency.FutureResult
import com.intellij.util.concurrency.QueueProcessor
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SourceKitService(frameworkPath: String) {
  /**
   * Keyed by file path, or by module name while an interface is open. It is synchronized because
   * the notification handler, pooled threads, queue threads and the document listener all read or
   * change it.
   */
  internal val myOpenEditors = Collections.synchronizedMap(hashMapOf<String, Editor>())

  private val wrapper = SourceKitWrapper(frameworkPath)

  /**
   * Invoked after a notification-triggered highlighting restart; only doAndWaitForResults sets it.
   */
  private var myNotificationHandlerInTests: (() -> Unit)? = null

  init {
    wrapper.addNotificationHandler("source.notification.editor.documentupdate") {
      val editor = myOpenEditors[it["key.name"]]
      if (editor != null) {
        // An inspection-mode editor has a request blocked on waitForSema in doGetSemanticInfo, so
        // the notification only unblocks it.
        if (editor.inspectionMode) {
          editor.waitForSema.release()
        } else if (!editor.updateQueue.hasPendingItemsToProcess()) {
          ApplicationManager.getApplication().executeOnPooledThread {
            ApplicationManager.getApplication().runReadAction {
              // The queue is checked again under the read action because edits may have arrived
              // since the first check; restarting with edits still pending would analyse stale
              // results.
              if (!editor.updateQueue.hasPendingItemsToProcess() &&
                      !editor.file.project.isDisposed && editor.file.isValid) {
                DaemonCodeAnalyzer.getInstance(editor.file.project).restart(editor.file)
                myNotificationHandlerInTests?.invoke()
              }
            }
          }
        }
      }
    }

    // The sessions are dropped without sending close requests.
    wrapper.addDisconnectHandler {
      myOpenEditors.clear()
    }

    ApplicationManager.getApplication().messageBus.connect()
            .subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
              override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
                // Closing a file in the IDE ends its session; closeEditor does nothing if the path
                // has no entry.
                closeEditor(file.path)
              }
            })

    EditorFactory.getInstance().eventMulticaster
            .addDocumentListener(object : DocumentListener {
              override fun documentChanged(e: DocumentEvent) = handleDocumentChanged(e)
            })
  }

  @Throws(SourceKitException::class, ExecutionException::class)
  fun getModuleText(moduleName: String, argsList: List<String>): String? =
          performRequest { doGetModuleText(moduleName, argsList) }

  /**
   * The interface is opened under the module name with no Editor entry, so the finally block
   * passes force to send the close request anyway, even when the open fails.
   */
  private fun doGetModuleText(moduleName: String, argsList: List<String>): String? =
          try {
            wrapper.sendRequest(
                    "key.request" to "source.request.editor.open.interface",
                    "key.modulename" to moduleName,
                    "key.name" to moduleName,
                    "key.compilerargs" to argsList
            ) {
              convertToString(it, "key.sourcetext")
            }
          } finally {
            closeEditor(moduleName, force = true)
          }

  @Throws(SourceKitException::class, ExecutionException::class)
  fun getSemanticInfo(file: PsiFile, document: Document, argsList: List<String>, inspectionMode: Boolean): Map<String, Any>? =
          performRequest { doGetSemanticInfo(file, document, argsList, inspectionMode) }

  private fun doGetSemanticInfo(file: PsiFile, document: Document, argsList: List<String>, inspectionMode: Boolean): Map<String, Any>? {
    val filePath = file.virtualFile.path
    var editor = getValidEditorOrNull(filePath)
    // Only the hash is stored, so a change in compiler arguments is detected by comparing hashes.
    // Two different lists with equal hashes would reuse the old session.
    val argsHash = argsList.hashCode()
    if (editor != null) {
      if (editor.argsHash == argsHash && !inspectionMode) {
        // An empty queue means the session already holds every edit, so an empty replacetext
        // returns fresh results. Pending edits make the results stale, so null is returned
        // instead.
        if (editor.updateQueue.isEmpty) {
          val results = fetchCurrentResults(editor.name)
          if (ApplicationManager.getApplication().isUnitTestMode) {
            myLastDiagnosticStageInTests = SourceKitKey.KEY_DIAGNOSTIC_STAGE.getSafe(results)
          }
          return results
        } else {
          return null
        }
      } else {
        // Changed arguments or inspection mode need a fresh open, so the old session is closed
        // first.
        closeEditor(editor.name)
      }
    }
    editor = Editor(filePath, argsHash, file, inspectionMode)
    // The entry is registered before the open request so the documentupdate notification for it
    // can find this editor.
    myOpenEditors[filePath] = editor

    try {
      val parseResults =
              wrapper.sendRequest("key.request" to "source.request.editor.open",
                                  "key.name" to filePath,
                                  "key.sourcetext" to document.text,
                                  "key.enablesyntaxmap" to 0L,
                                  "key.enablesubstructure" to 0L,
                                  "key.compilerargs" to argsList
              ) {
                convertToMap(it)
              }
      if (inspectionMode) {
        try {
          // This waits up to 10 seconds for the notification. On timeout it returns null, and an
          // inspection session is always closed afterwards.
          return if (editor.waitForSema.tryAcquire(10, TimeUnit.SECONDS)) {
            fetchCurrentResults(filePath)
          } else {
            null
          }
        } finally {
          closeEditor(filePath)
        }
      }
      return parseResults
    } catch (e: Exception) {
      // A failed open or fetch must not leave a half-registered editor in the map.
      closeEditor(filePath)
      throw e
    }
  }

  /**
   * Marked editors are closed lazily, on their next lookup through getValidEditorOrNull.
   */
  fun markAllEditorsForClosing() {
    for (editor in myOpenEditors.values) {
      editor.markedClosed = true
    }
  }

  private fun getValidEditorOrNull(name: String): Editor? {
    val editor = myOpenEditors[name]
    if (editor?.markedClosed == true) {
      closeEditor(name)
      return null
    }
    return editor
  }

  fun closeAllEditors() {
    // closeEditor removes entries from the map, so iterate over a snapshot
    for (editor in myOpenEditors.values.toList()) {
      closeEditor(editor.name)
    }
  }

  fun assertAllEditorsClosed() {
    assert(myOpenEditors.isEmpty())
  }

  /**
   * Test helper: it runs the action, then fails with TimeoutException unless a highlighting
   * restart follows within 10 seconds.
   */
  fun doAndWaitForResults(runnable: () -> Unit) {
    val s = Semaphore(0)
    myNotificationHandlerInTests = { s.release() }
    runnable()
    if (!s.tryAcquire(10, TimeUnit.SECONDS)) {
      throw TimeoutException()
    }
  }

  private fun closeEditor(name: String, force: Boolean = false) {
    val editor = myOpenEditors[name]
    if (editor != null || force) {
      // Pending edits are dropped first so no replacetext reaches sourcekitd for a session that is
      // being closed.
      editor?.updateQueue?.clear()
      myOpenEditors.remove(name)
      wrapper.sendRequest("key.request" to "source.request.editor.close",
                          "key.name" to name)
    }
  }

  private fun handleDocumentChanged(e: DocumentEvent) {
    val fragmentString = "IntellijIdeaRulezzz"
    // Edits whose removed or inserted text is exactly this string are never sent to sourcekitd.
    if (e.oldFragment.toString() == fragmentString || e.newFragment.toString() == fragmentString) return

    val file = FileDocumentManager.getInstance().getFile(e.document) ?: return
    val path = file.path
    // Only files with a live session are tracked; edits to other documents are ignored.
    val editor = getValidEditorOrNull(path) ?: return

    val updateRequest = UpdateRequest(editor.name, e)
    // Events that remove and insert nothing are skipped.
    if (updateRequest.length != 0L || updateRequest.text.length != 0) {
      editor.updateQueue.add(Pair(this, updateRequest))
    }
  }

  private var myLastDiagnosticStageInTests: String? = null
  fun getLastDiagnosticStageInTests() = myLastDiagnosticStageInTests

  /**
   * Runs on the editor's queue thread. Failures are logged, not thrown, so later edits in the
   * queue are still sent. Error kind 1 is silent, and kind 3 with the missing-document message is
   * only a warning.
   */
  internal fun performUpdateText(request: UpdateRequest)  {
    try {
      sendReplaceText(request)
    } catch (e: Exception) {
      if (e is SourceKitException) {
        when (e.errorKind) {
          1 -> {
            // Errors of kind 1 are not logged
          }
          3 -> {
            if (e.message == "No associated Editor Document") {
              LOG.warn(e)
            } else {
              LOG.error(e)
            }
          }
          else -> {
            LOG.error(e)
          }
        }
      } else {
        LOG.error(e)
      }
    }
  }

  private fun fetchCurrentResults(editorName: String) =
    sendReplaceText(UpdateRequest(editorName))

  private fun sendReplaceText(e: UpdateRequest) : Map<String, Any>? =
    wrapper.sendRequest(
        "key.request" to "source.request.editor.replacetext",
        "key.name" to e.editorName,
        "key.enablesyntaxmap" to 0L,
        "key.enablesubstructure" to 0L,
        "key.offset" to e.offset,
        "key.length" to e.length,
        "key.sourcetext" to e.text) {
      convertToMap(it)
    }

  /**
   * Offset and length count UTF-8 bytes (the default for Kotlin's toByteArray), not characters.
   * For example, an insertion after "é" at character offset 1 gets byte offset 2, and replacing
   * "ab" gives length 2. Without an event, all three fields are empty or zero.
   */
  internal data class UpdateRequest(val editorName: String, val text: String, val offset: Long, val length: Long) {
    constructor(editorName: String, e: DocumentEvent? = null) : this(editorName,
                                                                     getText(e),
                                                                     getOffset(e),
                                                                     getLength(e))
    companion object {
      private fun getText(e: DocumentEvent?) = e?.newFragment?.toString() ?: ""
      private fun getOffset(e: DocumentEvent?): Long {
        return e?.document?.getText(TextRange(0, e.offset))?.toByteArray()?.size?.toLong() ?: 0L
      }

      private fun getLength(e: DocumentEvent?): Long {
        val string = e?.oldFragment?.toString()
        return string?.toByteArray()?.size?.toLong() ?: 0L
      }
    }
  }

  companion object {
    val LOG: Logger = Logger.getInstance("#com.jetbrains.swift.sourcekitd.SourceKitService")

    /**
     * The work runs on a pooled thread so the caller can keep polling for cancellation. Any
     * exception is stored in the future and rethrown by waitFor.
     */
    private fun <T> performRequest(callable: () -> T): T {
      val future = FutureResult<T>()
      ApplicationManager.getApplication().executeOnPooledThread {
        try {
          future.set(callable())
        } catch (e: SourceKitException) {
          future.setException(e)
        } catch (e: Exception) {
          future.setException(e)
        }
      }

      return waitFor(future)
    }

    /**
     * It polls at most 151 times, 200 ms each, so about 30 seconds, before failing with an
     * ExecutionException wrapping a TimeoutException. An interrupt only ends the current wait. A
     * SourceKitException anywhere in the cause chain is rethrown by itself. Cancellation of the
     * calling progress cancels the future.
     */
    private fun <T> waitFor(future: Future<T>): T {
      for (i in 0..150) {
        try {
          return future.get(200, TimeUnit.MILLISECONDS)
        } catch (ignored: TimeoutException) {
        } catch (ignored: InterruptedException) {
        } catch (e: ExecutionException) {
          if (ExceptionUtil.findCause(e, SourceKitException::class.java) != null) {
            throw ExceptionUtil.findCause(e, SourceKitException::class.java)!!
          }
          throw e
        }

        try {
          ProgressManager.checkCanceled()
        } catch (pce: ProcessCanceledException) {
          future.cancel(true)
          throw pce
        }
      }

      throw ExecutionException(TimeoutException())
    }
  }


  /**
   * One sourcekitd session. Its queue hands each edit to performUpdateText on the service stored
   * in the pair, so edits for one file are sent in order. markedClosed is volatile because it is
   * set and read from different threads.
   */
  internal class Editor(val name: String,
                        val argsHash: Int,
                        val file: PsiFile,
                        val inspectionMode: Boolean,
                        val waitForSema: Semaphore = Semaphore(0),
                        val updateQueue: QueueProcessor<Pair<SourceKitService, UpdateRequest>> =
                                QueueProcessor<Pair<SourceKitService, UpdateRequest>>({
                                                                                        val service = it.first
                                                                                        service.performUpdateText(it.second)
                                                                                      }),
                        @Volatile
                        var markedClosed: Boolean = false)

}
