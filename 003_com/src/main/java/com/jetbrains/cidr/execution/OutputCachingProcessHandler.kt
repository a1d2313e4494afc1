/*
 * Holds text sent before the process start notification in a queue and replays it once the queue
 * is flushed, then delivers later text directly through the application's invokeLater. The flush
 * happens at start notification unless the constructor flag requires an explicit call to
 * flushOutputQueue. One lock on myQueueFlushed orders sending, flushing and front insertion.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.util.SmartList
import com.intellij.util.ui.UIUtil

/**
 * Caches output messages before they can (should) be processed by interested listener, i.e.,
 * the output before the console is connected.
 */
abstract class OutputCachingProcessHandler @JvmOverloads constructor(
  private val requireExplicitQueueFlush: Boolean = false
) : ProcessHandler() {
  private val myQueueFlushed: Ref<Boolean> = Ref(false)
  /**
   * Set to null by the flush, after which front insertions are ignored.
   */
  private var myOutputQueue: MutableList<Pair<String, Key<*>>>? = SmartList<Pair<String, Key<*>>>()

  init {
    addProcessListener(object : ProcessAdapter() {
      override fun startNotified(event: ProcessEvent) {
        if (!requireExplicitQueueFlush) {
          flushOutputQueue()
        }
      }
    })
  }

  protected fun flushOutputQueue() {
    synchronized(myQueueFlushed) {
      myQueueFlushed.set(true)
      val queue = myOutputQueue
      if (queue != null) {
        // The queue is captured before the field is cleared, so the dispatched lambda still sees
        // every queued item.
        UIUtil.invokeLaterIfNeeded {
          for (each in queue) {
            notifyTextAvailable(each.first, each.second)
          }
        }
      }
      myOutputQueue = null
    }
  }

  /**
   * Final because the constructor calls it; an override would run before the subclass's own fields
   * are set.
   */
  final override fun addProcessListener(listener: ProcessListener) {
    super.addProcessListener(listener)
  }

  fun sendText(text: String, type: Key<*>) {
    synchronized(myQueueFlushed) {
      if (myQueueFlushed.get()) {
        ApplicationManager.getApplication().invokeLater { notifyTextAvailable(text, type) }
      }
      else {
        myOutputQueue?.add(Pair<String, Key<*>>(text, type))
      }
    }
  }

  protected fun insertTextIntoQueueBeginning(text: String, type: Key<*>) {
    synchronized(myQueueFlushed) {
      myOutputQueue?.add(0, Pair<String, Key<*>>(text, type))
    }
  }
}
