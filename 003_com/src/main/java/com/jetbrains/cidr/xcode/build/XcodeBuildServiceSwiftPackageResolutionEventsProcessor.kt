/*
 * Records Swift package resolution start and finish events per workspace id, batches them through
 * a merging update queue, and turns them into per-workspace semaphores that waitFor blocks on.
 * process appends the event to a list under a lock on the event map, then queues an update keyed
 * by the workspace id. Within the 50 ms merge window, several events for one workspace therefore
 * lead to one processSwiftResolutionEvents run. That run takes the pending list, drops cancelling
 * trailing pairs, and replays the rest: START installs a fresh token and FINISH releases and
 * removes it. waitFor polls the current token until it is released or the progress indicator is
 * cancelled.
 */
package com.jetbrains.cidr.xcode.build

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.concurrency.Semaphore
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import java.util.concurrent.ConcurrentHashMap

class XcodeBuildServiceSwiftPackageResolutionEventsProcessor {
  private val swiftPackageResolutionWaitTokens: ConcurrentHashMap<Int, Semaphore> = ConcurrentHashMap()
  private val swiftPackageResolutionEventsQueue = MergingUpdateQueue("Swift Package Resolution Events", 50, true, null)
  private val swiftPackageResolutionEvents: MutableMap<Int, MutableList<EventType>> = mutableMapOf()

  fun process(isStartEvent: Boolean, workspaceId: Int) {
    val event = EventType.from(isStartEvent)
    LOG.debug("queue swift package resolution event=$event workspaceId=$workspaceId")
    synchronized(swiftPackageResolutionEvents) {
      val listOfEvents = swiftPackageResolutionEvents.computeIfAbsent(workspaceId) { mutableListOf() }
      listOfEvents.add(event)
    }

    // Updates with an equal identity are merged, so the workspace id as identity means a burst of
    // events for one workspace runs processing once over the whole accumulated list.
    swiftPackageResolutionEventsQueue.queue(object : Update(workspaceId) {
      override fun run() {
        processSwiftResolutionEvents(workspaceId)
      }
    })
  }

  @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
  internal fun processSwiftResolutionEvents(workspaceId: Int) {
    synchronized(swiftPackageResolutionEvents) {
      // Removing the list hands this batch to the run; events arriving afterwards start a new list
      // and queue a new update.
      val events = swiftPackageResolutionEvents.remove(workspaceId)

      if (events != null) {
        collapseEvents(events)
        events.forEach { event ->
          LOG.debug("process swift package resolution event=$event workspaceId=$workspaceId")

          when (event) {
            EventType.START -> {
              // Releasing any existing token first lets threads waiting on an older resolution
              // return before the new token replaces it.
              removeWaitToken(workspaceId)
              swiftPackageResolutionWaitTokens[workspaceId] = Semaphore(1)
            }
            EventType.FINISH -> {
              removeWaitToken(workspaceId)
            }
          }
        }
      }
    }
  }

  // Drops trailing pairs of opposite events, which cancel each other out
  private fun collapseEvents(list: MutableList<EventType>) {
    // For [START, FINISH, START, FINISH] both trailing pairs differ and are removed, leaving an
    // empty list. For [START, START, FINISH] only the last pair goes, leaving [START], and the
    // loop stops at index 0.
    var i = list.lastIndex
    while (i > 0 && list[i] != list[i - 1]) {
      list.removeAt(i)
      list.removeAt(i - 1)
      i -= 2
    }
  }

  fun waitFor(workspaceId: Int, progressIndicator: ProgressIndicator?) {
    LOG.debug("Start waiting for BuildService to resolve swift packages")
    try {
      @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
      val semaphore = swiftPackageResolutionWaitTokens[workspaceId]
      // With no token the condition is null == false, so the method returns at once. Otherwise it
      // re-checks cancellation every 100 ms until the semaphore is released.
      while (semaphore?.waitFor(100) == false) {
        progressIndicator?.checkCanceled()
      }
    } catch (t: Throwable) {
      LOG.debug("Cancelled waiting for BuildService to resolve swift packages")
      throw t
    }
    LOG.debug("Finished waiting for BuildService to resolve swift packages")
  }

  fun removeWaitToken(workspaceId: Int) {
    // up releases the semaphore, so a waitFor blocked on this token returns.
    swiftPackageResolutionWaitTokens.remove(workspaceId)?.up()
  }

  private enum class EventType {
    START, FINISH;

    companion object {
      fun from(isStartEvent: Boolean) = if (isStartEvent) START else FINISH
    }
  }

  private companion object {
    private val LOG = Logger.getInstance("#${this::class.java.`package`.name}")
  }
}
