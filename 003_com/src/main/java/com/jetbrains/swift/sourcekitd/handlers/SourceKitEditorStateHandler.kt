/*
 * Keeps SourceKit's open-editor sessions in step with IDE documents, one session per file path,
 * and fetches semantic results from them. getSemanticInfo reuses a live session when its
 * compiler-argument hash still matches, or opens a new one with the full document text. Document
 * edits are turned into byte-length replace requests and queued per editor, and closing a file tab
 * or marking editors closed tears sessions down. All checks and changes to one session lock on its
 * Editor object, so queued edits, reopens and closes do not interleave.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.QueueProcessor
import com.jetbrains.swift.sourcekitd.SourceKitKey
import com.jetbrains.swift.sourcekitd.SourceKitOffset
import com.jetbrains.swift.sourcekitd.SourceKitService
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitWrapperFacade
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.jetbrains.annotations.TestOnly

/** handle sourcekit document open/close/replace requests. */
internal class SourceKitEditorStateHandler(private val wrapperFacade: SourceKitWrapperFacade) {
  /**
   * doAndWaitForResults sets this to a lambda that releases its semaphore.
   */
  internal var myNotificationHandlerInTests: (() -> Unit)? = null
  private var myLastDiagnosticStageInTests: String? = null
  val lastDiagnosticStageInTests: String?
    @TestOnly get() = myLastDiagnosticStageInTests
  /**
   * Keyed by the virtual file path; values are replaced or removed only while holding the old
   * Editor's monitor.
   */
  internal val myOpenEditors = ConcurrentHashMap<String, Editor>()

  init {
    wrapperFacade.addNotificationHandler("source.notification.editor.documentupdate", EditorNotificationCallback(this))
    // After a disconnect the records are dropped without sending close requests, so the next
    // request reopens each file.
    wrapperFacade.addDisconnectHandler {
      myOpenEditors.clear()
    }
    // Closing a file tab removes its session through closeEditor.
    val connection = ApplicationManager.getApplication().messageBus.connect()
    connection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
        closeEditor(file.path)
      }
    })
    // The listener is registered for every document and is disposed with the application.
    EditorFactory.getInstance().eventMulticaster.addDocumentListener(object : DocumentListener {
      override fun documentChanged(e: DocumentEvent) {
        handleDocumentChanged(e)
      }
    }, ApplicationManager.getApplication())
  }

  /**
   * Returns SourceKit's result map, or null when edits are still pending or inspection mode times
   * out.
   */
  fun getSemanticInfo(file: PsiFile, document: Document, argsList: List<String>, inspectionMode: Boolean): Map<String, Any>? {
    val filePath = file.virtualFile.path
    val argsHash = argsList.hashCode()
    withValidEditor(filePath) {
      // A changed argument list or inspection mode forces a close here and a fresh open below; the
      // early returns in this block leave getSemanticInfo itself, because withValidEditor is
      // inline.
      if (it.argsHash != argsHash || inspectionMode) {
        closeEditor(it.name)
      } else {
        // Results fetched now would not yet include the queued edits.
        if (!it.updateQueue.isEmpty) {
          SourceKitService.LOG.debug("Skipping semantic info request due to pending update requests")
          return null
        }
        // An empty replace (offset zero, length zero, no text) asks for the current results
        // without changing the text.
        val results = fetchCurrentResults(it.name)
        if (ApplicationManager.getApplication().isUnitTestMode) {
          myLastDiagnosticStageInTests = SourceKitKey.KEY_DIAGNOSTIC_STAGE.getSafe(results) as String?
        }
        return results
      }
    }

    val editor = myOpenEditors.computeIfAbsent(filePath, EditorCreator(filePath, argsHash, file, inspectionMode))

    val text = document.text
    // Holding the Editor's monitor makes handleDocumentChanged wait until the open has been sent.
    return synchronized(editor) {
      try {
        val results = wrapperFacade.openEditor(filePath, text, argsList)
        if (inspectionMode) {
          try {
            // wait for the document update notification before fetching the results
            if (!editor.waitForSema.tryAcquire(10, TimeUnit.SECONDS)) return null
            return fetchCurrentResults(filePath)
          } finally {
            closeEditor(filePath)
          }
        } else {
          return results
        }
      } catch (e: Exception) {
        // Dropping the session on any failure makes the next call reopen it from scratch.
        closeEditor(filePath)
        throw e
      }
    }
  }

  /**
   * Marked editors are closed lazily, the next time withValidEditor touches their path.
   */
  fun markAllEditorsForClosing() {
    myOpenEditors.forEach { it.value.markedClosed = true }
  }

  private enum class EditorValidationResult {
    VALID,
    INVALID,
    WAS_UPDATED
  }

  /**
   * Returns true only if block ran; a session replaced during the attempt makes it retry with the
   * new Editor.
   */
  private inline fun withValidEditor(name: String, block: (Editor) -> Unit): Boolean {
    while (true) {
      val result = withValidEditorAttempt(name, block)
      return when (result) {
        EditorValidationResult.VALID -> true
        EditorValidationResult.INVALID -> false
        EditorValidationResult.WAS_UPDATED -> continue
      }
    }
  }

  private inline fun withValidEditorAttempt(name: String, block: (Editor) -> Unit): EditorValidationResult {
    val editorAtStart = myOpenEditors[name] ?: return EditorValidationResult.INVALID
    synchronized(editorAtStart) {
      // The map is read again under the lock, because another thread may have removed or replaced
      // the entry between the first read and the lock.
      val editorInSync = myOpenEditors[name]
      return when {
        editorInSync == null -> EditorValidationResult.INVALID
        editorInSync !== editorAtStart -> EditorValidationResult.WAS_UPDATED
        editorInSync.markedClosed -> {
          closeEditor(name)
          EditorValidationResult.INVALID
        }
        else -> {
          block(editorInSync)
          EditorValidationResult.VALID
        }
      }
    }
  }

  /**
   * force: close on the SourceKit side even if there is no record in myOpenEditors.
   */
  private fun closeEditor(name: String, force: Boolean = false) {
    // Pending edits are discarded before the record is removed and SourceKit is told to close.
    val block = {
      myOpenEditors[name]?.updateQueue?.clear()
      myOpenEditors.remove(name)
      wrapperFacade.closeEditor(name)
    }
    val editor = myOpenEditors[name]
    // With no record and no force, nothing is sent.
    if (editor != null) synchronized(editor) { block() } else if (force) block()
  }

  @TestOnly
  fun closeAllEditors() {
    myOpenEditors.map { it.key }.forEach { closeEditor(it) }
  }

  @TestOnly
  fun assertAllEditorsMarkedClosed() {
    assert(myOpenEditors.all { it.value.markedClosed })
  }

  @TestOnly
  fun doAndWaitForResults(runnable: () -> Unit) {
    val semaphore = Semaphore(0)
    myNotificationHandlerInTests = { semaphore.release() }
    runnable()
    if (!semaphore.tryAcquire(120, TimeUnit.SECONDS)) {
      throw TimeoutException()
    }
  }

  /**
   * Waits until the update queue of the editor is drained.
   */
  @TestOnly
  fun waitForUpdatesToFinish(name: String) {
    // Fails the assertion if the editor is missing or marked closed.
    assert(withValidEditor(name) { it.updateQueue.waitFor() })
  }


  private fun handleDocumentChanged(e: DocumentEvent) {
    // Edits whose old or new fragment equals this marker string are never forwarded.
    if (e.oldFragment.toString() == "IntellijIdeaRulezzz" || e.newFragment.toString() == "IntellijIdeaRulezzz") return
    val file = FileDocumentManager.getInstance().getFile(e.document) ?: return
    val name = file.path
    withValidEditor(name) {
      val updateRequest = UpdateRequest(it.name, e)
      // An event with zero removed bytes and no inserted text changes nothing, so it is not
      // queued.
      if (updateRequest.length != 0L || updateRequest.text.length > 0)
        // The queue's consumer receives the handler together with the request.
        it.updateQueue.add(Pair(this, updateRequest))
    }
  }

  @Throws(SourceKitException::class)
  private fun fetchCurrentResults(editorName: String): Map<String, Any>? {
    return sendReplaceText(UpdateRequest(editorName))
  }

  @Throws(SourceKitException::class)
  private fun sendReplaceText(request: UpdateRequest): Map<String, Any>? =
    wrapperFacade.replaceText(request.editorName, request.offset, request.length, request.text)

  /**
   * Per-session state: the argument hash used to decide reuse, the semaphore waited on in
   * inspection mode, and the ordered queue of pending edits.
   */
  internal class Editor(
    val name: String,
    val argsHash: Int,
    val file: PsiFile,
    val inspectionMode: Boolean,
    val waitForSema: Semaphore = Semaphore(0),
    val updateQueue: QueueProcessor<Pair<SourceKitEditorStateHandler, UpdateRequest>> =
      QueueProcessor(UpdateRequestConsumer),
    @Volatile var markedClosed: Boolean = false)

  internal data class UpdateRequest(
    val editorName: String,
    val text: String,
    val offset: SourceKitOffset,
    val length: Long) {

    // A null event yields the empty replace used by fetchCurrentResults.
    constructor(editorName: String, e: DocumentEvent? = null) : this(
      editorName = editorName,
      text = getText(e),
      offset = getOffset(e),
      length = getLength(e))

    companion object {
      private fun getText(e: DocumentEvent?): String = e?.newFragment?.toString() ?: ""
      private fun getOffset(e: DocumentEvent?): SourceKitOffset = e?.let { SourceKitOffset.create(it.document, it.offset) }
                                                                  ?: SourceKitOffset.ZERO
      // Length counts UTF-8 bytes of the removed text, so deleting "é" gives 2, not 1.
      private fun getLength(e: DocumentEvent?): Long = e?.oldFragment?.toString()?.toByteArray(Charsets.UTF_8)?.size?.toLong() ?: 0L
    }
  }

  /**
   * Exceptions are logged and not rethrown: errorKind 1 is silent, errorKind 3 with that exact
   * message is a warning, and anything else is logged as an error.
   */
  internal fun performUpdateText(request: UpdateRequest) {
    try {
      sendReplaceText(request)
    } catch (e: Exception) {
      if (e is SourceKitException) {
        val msg = e.message
        if (e.errorKind == 1) {
          // ignored
        } else if (e.errorKind == 3 && msg == "No associated Editor Document") {
          SourceKitService.LOG.warn(e)
        } else {
          SourceKitService.LOG.error(e)
        }
      } else {
        SourceKitService.LOG.error(e)
      }
    }
  }
}
