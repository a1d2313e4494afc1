/*
 * Runs SourceKit requests on a background pool and makes the caller wait for each result in short
 * slices. Between slices the waiter can be cancelled by the progress system or by a pending write
 * action, and it gives up after a timeout. scheduleRequest wraps the callable so that its value or
 * any throwable ends up in the FutureResult, and executeRequest chains scheduling and waitFor. The
 * timeout lives in the companion as a volatile, writable value shared by every call that uses the
 * default.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.concurrency.JobSchedulerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.ExceptionUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.concurrency.FutureResult
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.min

/**
 * Ensures that all SourceKit requests are cancellable,
 * that all consumers wait at most [requestTimeoutMs] milliseconds for SourceKit request to finish.
 */
@Service
internal class SourceKitRequestExecutor {

  companion object {
    @Volatile
    @ApiStatus.Internal
    var requestTimeoutMs = when {
      // Unit tests wait 420 seconds by default, and everything else waits 60 seconds.
      ApplicationManager.getApplication().isUnitTestMode -> 420_000L
      else -> 60_000L
    }

    /**
     * This is the longest single future.get call, so it also sets how often cancellation is
     * checked while waiting.
     */
    const val maxIterationWaitTimeMs = 50L

    fun getInstance(): SourceKitRequestExecutor = service()

    private fun maxThreadCount(): Int {
      val cpuCores = JobSchedulerImpl.getCPUCoresCount()
      val sourcekitMaxThreadCount = Registry.get("swift.sourcekit.max.thread.count").asInteger()
      return when {
        // The registry value wins only in the range 1 to cores−1. With 4 cores, a setting of 2
        // gives 2, while 0 or 8 gives 4.
        1 <= sourcekitMaxThreadCount && sourcekitMaxThreadCount < cpuCores -> sourcekitMaxThreadCount
        else -> cpuCores
      }
    }
  }

  /**
   * Every request scheduled with useBoundedExecutor shares this pool, so no more than
   * maxThreadCount() of them run at once.
   */
  private val boundedExecutor: ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("SourceKitRequestExecutor", maxThreadCount())

  fun <T> scheduleRequest(future: FutureResult<T>, useBoundedExecutor: Boolean, callable: () -> T) {
    val runnable = {
      try {
        future.set(callable())
      }
      catch (e: Throwable) {
        // Any Throwable is caught, so the waiter sees an ExecutionException at once instead of
        // running into the timeout.
        future.setException(e)
      }
    }
    if (useBoundedExecutor)
      boundedExecutor.submit(runnable)
    else
      ApplicationManager.getApplication().executeOnPooledThread(runnable)
  }

  fun <T> executeRequest(future: FutureResult<T> = FutureResult<T>(),
                         checkCancellation: Boolean = true,
                         useBoundedExecutor: Boolean = true,
                         timeoutMillis: Long = requestTimeoutMs,
                         callable: () -> T): T {
    scheduleRequest(future, useBoundedExecutor, callable)
    // The scheduled task is never cancelled here, so if waitFor throws, the callable keeps running
    // in the background.
    return waitFor(future, checkCancellation, timeoutMillis)
  }

  fun <T> waitFor(future: Future<T>, checkCancellation: Boolean, timeoutMillis: Long = requestTimeoutMs): T {
    // Read access is checked once on the calling thread, before the loop starts.
    val isUnderReadAction = ApplicationManager.getApplication().isReadAccessAllowed
    // i counts the remaining budget down in 50 ms steps. For a 120 ms timeout, i is 120, 70 and
    // 20, giving slices of 50, 50 and 20 ms. A timeout of 0 or less skips the loop.
    for (i in timeoutMillis downTo 1L step maxIterationWaitTimeMs) {
      try {
        // We have to wait for maxIterationWaitTimeMs before checking whether request is cancelled.
        return future.get(min(i, maxIterationWaitTimeMs), TimeUnit.MILLISECONDS)
      }
      catch (e: TimeoutException) { /* nop */
      }
      catch (e: InterruptedException) {
      }
      catch (e: ExecutionException) {
        // This catch allows not to wait for the end of compiler execution in the case of exception.
        ExceptionUtil.findCause(e, SourceKitException::class.java)?.let { throw it }
        // Failures that have no SourceKitException in their cause chain are rethrown still
        // wrapped.
        throw e
      }
      // With checkCancellation off, only a result, a failure or the timeout ends the wait.
      if (checkCancellation) {
        ProgressManager.checkCanceled()
        // Cancel when a write action is pending while this call runs under a read action.
        if (!ApplicationManager.getApplication().isUnitTestMode && isUnderReadAction &&
            ApplicationManagerEx.getApplicationEx().isWriteActionPending) {
          throw ProcessCanceledException()
        }
      }
    }
    // When the time runs out, the timeout is reported as an ExecutionException that wraps a
    // TimeoutException.
    throw ExecutionException(TimeoutException())
  }
}
