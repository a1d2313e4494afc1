// Stand-in for the IDE platform: the application, headless; read and write actions run inline.
package com.intellij.openapi.application

import com.intellij.idea.ComponentManagerImpl
import com.intellij.openapi.util.Computable
import java.util.concurrent.Executors
import java.util.concurrent.Future

open class Application : ComponentManagerImpl("com.intellij.applicationService"), com.intellij.openapi.application.ex.ApplicationEx {
  private val pool = Executors.newCachedThreadPool { r -> Thread(r, "pooled").apply { isDaemon = true } }

  override fun constructorArguments(): Array<Any> = arrayOf(kotlinx.coroutines.GlobalScope)

  open val isUnitTestMode: Boolean get() = java.lang.Boolean.getBoolean("idea.is.unit.test")
  open val isHeadlessEnvironment: Boolean get() = true
  open val isInternal: Boolean get() = false
  open val isEAP: Boolean get() = false
  open val isDispatchThread: Boolean get() = true
  open val isReadAccessAllowed: Boolean get() = true
  open val isWriteAccessAllowed: Boolean get() = true
  /** Write actions run inline here, so none is ever left waiting. */
  override val isWriteActionPending: Boolean get() = false

  fun assertReadAccessAllowed() {}
  fun assertWriteAccessAllowed() {}
  fun assertIsDispatchThread() {}
  fun assertIsNonDispatchThread() {}

  fun <T> runReadAction(computation: Computable<T>): T = computation.compute()
  fun runReadAction(action: Runnable) = action.run()
  fun <T> runWriteAction(computation: Computable<T>): T = computation.compute()
  fun runWriteAction(action: Runnable) = action.run()
  fun invokeLater(action: Runnable) = action.run()
  fun invokeAndWait(action: Runnable) = action.run()
  fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(action)
}
