package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.util.concurrency.FutureResult
import com.intellij.util.concurrency.QueueProcessor
import com.jetbrains.swift.sourcekitd.Completion.CompletionResult
import com.jetbrains.swift.sourcekitd.SourceKitRequestExecutor
import com.jetbrains.swift.sourcekitd.SourceKitTextParameters
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitWrapperFacade
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.StampedLock

/**
 * This class is responsible for getting completions from SourceKit,
 * in a robust way. The typical pattern of usages looks like
 *
 *      openCompletionSession, updateCompletionSession, updateCompletionSession, ...
 *
 * but sometimes the entire scenario may look like
 *
 *      openCompletionSession, closeCompletionSession
 *
 * or
 *
 *      openCompletionSession, updateCompletionSession --> E, openCompletionSession, ...
 *
 * or even
 *
 *      openCompletionSession --> E, openCompletionSession, ...
 *
 * Here --> E means exception.
 */
class SourceKitCompletionHandler(private val wrapperFacade: SourceKitWrapperFacade) : SourceKitHighPriorityRequestsRunner {
  /**
   * A single lock for all handler instances. The queue thread holds the write lock while a burst
   * of completion requests runs, and readers use it to wait for that burst to end.
   */
  companion object {
    private val LOG = Logger.getInstance(SourceKitCompletionHandler::class.java)

    private val executionLock = StampedLock()

    /**
     * Zero means the write lock is not held; StampedLock never returns zero from writeLock.
     */
    @Volatile
    private var executionLockStamp: Long = 0
  }

  // Information about active SourceKit session
  // Accessed only from "queue" thread
  @Volatile
  private var activeSessionId: SourceKitRequestSessionId? = null

  /**
   * Set when the last request failed. A session at that file and offset is then treated as never
   * opened, so it is neither updated nor closed.
   */
  @Volatile
  private var isInvalidSession: Boolean = false

  private val queue = QueueProcessor<Pair<SourceKitCompletionHandler, Request>> { it.first.performRequest(it.second)}

  private fun performRequest(request: Request) {
    // Taken only once per burst, so consecutive queued requests run under the same write lock.
    if (executionLockStamp == 0L) executionLockStamp = executionLock.writeLock()
    var requestResult = false
    try {
      // A newer request is already queued, so this one gets null. Returning true keeps the current
      // session valid.
      val hasPendingItemsToProcess = queue.hasPendingItemsToProcess()
      when {
        hasPendingItemsToProcess -> {
          // there are new requests to perform, so we don't need to complete this request
          request.cancel()
          requestResult = true
        }
        // The same file and offset means SourceKit already has this session open, so only the
        // filter text is sent.
        activeSessionId == request.sessionId && request.optionInTest != SourceKitCompletionOptionInTest.IGNORE_ACTIVE_SESSION && request.optionInTest != SourceKitCompletionOptionInTest.EMULATE_FAILURE -> {
          requestResult = when {
            isInvalidSession -> {
              // this request has been broken, we need to cancel immediately
              request.cancel()
              true
            }
            else -> {
              // the completion is open, so the request is just an update
              request.executeUpdate()
            }
          }
        }
        else -> {
          // the completion is not open in such file or for such position (or the test explicitly asks to ignore active session),
          // so we need to open it (and close previous one)
          val sessionIdToClose = if (!isInvalidSession) activeSessionId else null
          // Recorded before opening. If the open fails, later requests for the same file and
          // offset are cancelled until a different position is requested.
          activeSessionId = request.sessionId
          isInvalidSession = false
          requestResult = request.executeOpen(sessionIdToClose, emulateFailure = request.optionInTest == SourceKitCompletionOptionInTest.EMULATE_FAILURE)
        }
      }
    } finally {
      // Any failed execute, including ignored exceptions, invalidates the active session.
      if (!requestResult) isInvalidSession = true
      // Released only when the queue is drained, so waiters resume between bursts rather than
      // between requests.
      if (!queue.hasPendingItemsToProcess()) {
        executionLock.unlockWrite(executionLockStamp)
        executionLockStamp = 0
      }
    }
  }


  override fun ensureHighPriorityRequestsAreNotRunning() {
    ProgressIndicatorUtils.awaitWithCheckCanceled {
      // Returns zero on timeout while a writer holds the lock. On success the read lock is
      // released at once, since it serves only as a probe.
      val stamp = executionLock.tryReadLock(50, TimeUnit.MILLISECONDS)
      if (stamp != 0L) executionLock.unlockRead(stamp)
      stamp != 0L
    }
  }

  /**
   * Blocks until the queue thread completes the request. Returns null for cancelled requests and
   * ignored SourceKit errors.
   */
  fun getCompletions(argsList: List<String>,
                     filterText: String,
                     textParameters: SourceKitTextParameters,
                     optionInTest: SourceKitCompletionOptionInTest?): CompletionResult? {
    val request = Request(argsList, filterText, textParameters, optionInTest)
    queue.add(this to request)
    @Suppress("USELESS_CAST")
    return SourceKitRequestExecutor.getInstance().waitFor(request.futureResult, true) as CompletionResult?
  }

  private inner class Request(val argsList: List<String>, val filterText: String, val textParameters: SourceKitTextParameters, val optionInTest: SourceKitCompletionOptionInTest?) {
    val sessionId = SourceKitRequestSessionId(textParameters.file, textParameters.offset)
    val futureResult = FutureResult<CompletionResult?>()

    /**
     * Closing passes no future, so a failed close is only logged and does not stop the open.
     */
    fun executeOpen(oldSessionId: SourceKitRequestSessionId?, emulateFailure: Boolean): Boolean {
      if (oldSessionId != null) {
        execute(null) {
          wrapperFacade.closeCompletionSession(oldSessionId.fileId, oldSessionId.offset)
          null
        }
      }
      return execute(futureResult) {
        if (emulateFailure) {
          throw SourceKitException(0, "This is an emulated exception. If it's not expected, check the completion option passed to the request")
        }
        wrapperFacade.openCompletionSession(sessionId.fileId, textParameters.sourceText.toString(), filterText, sessionId.offset, argsList)
      }
    }

    fun executeUpdate(): Boolean {
      return execute(futureResult) {
        wrapperFacade.updateCompletionSession(sessionId.fileId, filterText, sessionId.offset)
      }
    }

    fun cancel() {
      if (LOG.isDebugEnabled)
        LOG.debug("SourceKit completion cancel - $sessionId")
      futureResult.set(null)
    }

    /**
     * Returns true only when the callable completes. Both ignored and propagated SourceKit errors
     * return false.
     */
    private fun execute(futureResult: FutureResult<CompletionResult?>?, callable: () -> CompletionResult?): Boolean {
      try {
        val result = callable()
        futureResult?.set(result)
        return true
      }
      catch (e: SourceKitException) {
        if (LOG.isDebugEnabled)
          LOG.debug("SourceKit completion exception - $sessionId: $e")
        if (shouldIgnoreException(e)) {
          futureResult?.set(null)
        }
        else {
          futureResult?.setException(e)
        }
      }
      return false
    }

    /**
     * These errors yield null completions instead of an exception for the caller.
     */
    private fun shouldIgnoreException(e: SourceKitException): Boolean {
      val message = e.message ?: return false
      return when {
        message.contains("using bridging headers with framework targets is unsupported") -> true
        Regex("error: filename \".*\" used twice:").containsMatchIn(message) -> true
        message.contains("is not part of the input files") -> true
        message.contains("semantic editor is disabled") -> true
        else -> false
      }
    }
  }
}
