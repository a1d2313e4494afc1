// Stand-in for the C-family engine: runs a block once a workspace of type T is initialized - at once when it already
// is, else on the first initialization event the subclass subscribes to.
package com.jetbrains.cidr.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.atomic.AtomicBoolean

abstract class InitializationWaiter<T>(private val block: () -> Unit, protected val project: Project) {
  abstract fun isInitialized(): Boolean

  abstract fun subscribeToInitialization(project: Project, parentDisposable: Disposable, callBack: () -> Unit)

  fun waitForInitialization(parentDisposable: Disposable) {
    if (isInitialized()) {
      block()
      return
    }
    val subscription = Disposer.newDisposable()
    Disposer.register(parentDisposable, subscription)
    val done = AtomicBoolean()
    subscribeToInitialization(project, subscription) {
      if (done.compareAndSet(false, true)) {
        Disposer.dispose(subscription)
        block()
      }
    }
  }
}
