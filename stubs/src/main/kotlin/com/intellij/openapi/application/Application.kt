// Stand-in for the IDE platform: the application, headless; read and write actions run inline, and the thread that
// runs one holds that access until it ends (counted per thread).
package com.intellij.openapi.application

import com.intellij.idea.ComponentManagerImpl
import com.intellij.openapi.util.Computable
import java.util.concurrent.Executors
import java.util.concurrent.Future

open class Application : ComponentManagerImpl("com.intellij.applicationService"), com.intellij.openapi.application.ex.ApplicationEx,
  com.intellij.openapi.components.ComponentManagerEx {
  private val pool = Executors.newCachedThreadPool { r -> Thread(r, "pooled").apply { isDaemon = true } }

  override fun constructorArguments(): Array<Any> = arrayOf(kotlinx.coroutines.GlobalScope)

  override fun isUnitTestMode(): Boolean = java.lang.Boolean.getBoolean("idea.is.unit.test")
  override fun isHeadlessEnvironment(): Boolean = true
  override fun isInternal(): Boolean = false
  override fun isEAP(): Boolean = false
  /** The thread that runs the host's commands (the event thread); set by the launcher, at first the creating thread. */
  @Volatile
  var dispatchThread: Thread = Thread.currentThread()

  /** True on the event thread, and in code that runs through invokeLater/invokeAndWait (run at once, as on it). */
  override fun isDispatchThread(): Boolean = Thread.currentThread() === dispatchThread || eventDepth.get() > 0
  /** True inside a read or write action of this thread. */
  override fun isReadAccessAllowed(): Boolean = readDepth.get() > 0 || writeDepth.get() > 0
  /** True inside a write action of this thread. */
  override fun isWriteAccessAllowed(): Boolean = writeDepth.get() > 0
  /** Write actions run inline here, so none is ever left waiting. */
  override fun isWriteActionPending(): Boolean = false
  /** The stand-in host cannot restart itself (callers offer a shutdown instead). */
  val isRestartCapable: Boolean
    get() = false

  override suspend fun <T : Any> getServiceAsync(serviceClass: Class<T>): T = getService(serviceClass)

  /** The stand-in application runs everything on its one thread, which may always write. */
  val isWriteIntentLockAcquired: Boolean
    get() = true

  fun assertReadAccessAllowed() {}
  fun assertWriteAccessAllowed() {}
  fun assertIsDispatchThread() {}
  fun assertIsNonDispatchThread() {}

  /** A read action of the calling thread that lasts until the token's finish. */
  fun acquireReadActionLock(): AccessToken {
    enter(false)
    return object : AccessToken() {
      override fun finish() = exit(false)
    }
  }
  fun <T> runReadAction(computation: Computable<T>): T = underReadLock { computation.compute() }
  fun runReadAction(action: Runnable) = underReadLock { action.run() }
  fun <T, E : Throwable> runReadAction(computation: com.intellij.openapi.util.ThrowableComputable<T, E>): T = underReadLock { computation.compute() }
  fun <T> runWriteAction(computation: Computable<T>): T = underWriteLock { computation.compute() }
  fun runWriteAction(action: Runnable) = underWriteLock { action.run() }
  fun <T, E : Throwable> runWriteAction(computation: com.intellij.openapi.util.ThrowableComputable<T, E>): T = underWriteLock { computation.compute() }
  fun invokeLater(action: Runnable) = asEvent { action.run() }
  /** Runs the action unless the condition says it has expired. */
  fun invokeLater(action: Runnable, expired: com.intellij.openapi.util.Condition<Any?>) = asEvent { if (!expired.value(null)) action.run() }
  /** Set once the application was asked to exit (the host ends with its `exit` command). */
  @Volatile var isExitRequested: Boolean = false
    private set
  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    isExitRequested = true
  }
  fun invokeAndWait(action: Runnable) = asEvent { action.run() }
  fun invokeAndWait(action: Runnable, modalityState: ModalityState) = asEvent { action.run() }

  private fun asEvent(block: () -> Unit) {
    eventDepth.set(eventDepth.get() + 1)
    try {
      block()
    }
    finally {
      eventDepth.set(eventDepth.get() - 1)
    }
  }
  fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(action)

  companion object {
    private val eventDepth = ThreadLocal.withInitial { 0 }
    private val readDepth = ThreadLocal.withInitial { 0 }
    private val writeDepth = ThreadLocal.withInitial { 0 }

    /** Runs [block] as a read action of the calling thread. */
    @JvmStatic
    inline fun <T> underReadLock(block: () -> T): T {
      enter(false)
      try {
        return block()
      }
      finally {
        exit(false)
      }
    }

    /** Runs [block] as a write action of the calling thread. */
    @JvmStatic
    inline fun <T> underWriteLock(block: () -> T): T {
      enter(true)
      try {
        return block()
      }
      finally {
        exit(true)
      }
    }

    @JvmStatic
    fun enter(write: Boolean) {
      val depth = if (write) writeDepth else readDepth
      depth.set(depth.get() + 1)
    }

    @JvmStatic
    fun exit(write: Boolean) {
      val depth = if (write) writeDepth else readDepth
      // the outermost write action ends: the generated code it added is reformatted (postponed formatting)
      try {
        if (write && depth.get() == 1) com.intellij.psi.impl.source.PostprocessReformattingAspect.doAllPostponedFormatting()
      }
      finally {
        depth.set(depth.get() - 1)
      }
    }
  }
}
