/*
 * Turns the text output of a package resolve process into external-system progress events. Each
 * output chunk is first forwarded raw to the listener, then trimmed and matched against the Status
 * patterns in declaration order, where the first match yields a repository name. reportEvent keeps
 * one start event per repository in startEvents: a FETCH line opens it, FETCHED or RESOLVED closes
 * it with a success result, and any other matched line becomes a message under it. All events
 * carry taskId and hang under parentEventId.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.event.BaseExternalSystemProgressEvent
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemFinishEventImpl
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemMessageEventImpl
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemStartEventImpl
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemTaskExecutionEvent
import com.intellij.openapi.externalSystem.model.task.event.SuccessResultImpl
import com.intellij.openapi.externalSystem.model.task.event.TaskOperationDescriptorImpl
import com.intellij.openapi.util.Key
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import org.jetbrains.annotations.Nls
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class SwiftPackageManagerResolveListener(
  private val taskId: ExternalSystemTaskId,
  private val parentEventId: String,
  private val listener: ExternalSystemTaskNotificationListener
) : ProcessAdapter() {
  /**
   * Keyed by repository name; entries are replaced but never removed, so a second FETCH for the
   * same repository opens a new event id.
   */
  private val startEvents = ConcurrentHashMap<String, ExternalSystemStartEventImpl<TaskOperationDescriptorImpl>>()

  /**
   * Declaration order matters because onTextAvailable stops at the first match; for example
   * "Fetching foo from cache" matches FETCH with repoGroup "foo", since the lazy group leaves "
   * from cache" to the optional suffix.
   */
  private enum class Status(val regex: Regex) {
    FETCH(Regex("^(Fetching|Updating) (?<repoGroup>\\S*?)( from cache)?$")),
    FETCHED(Regex("^(Fetched|Updated) (?<repoGroup>\\S*?)( \\(.*\\))?$")),
    CLONE(Regex("^Cloning (?<repoGroup>\\S*)$")),
    COMPUTING_VERSION(Regex("^Computing version for (?<repoGroup>\\S*)$")),
    COMPUTED_VERSION(Regex("^Computed (?<repoGroup>\\S*?) at (\\d|.)*( \\(.*\\))?$")),
    RESOLVE(Regex("^(Creating working copy for) (?<repoGroup>\\S*)$")),
    RESOLVED(Regex("^(Resolving|Checking out|Working copy of) (?<repoGroup>\\S*) (resolved )?at (\\d|.)*$"));

    // matchEntire needs the whole line to match, so this returns null for partial matches and for
    // text still ending in a newline.
    fun parseRepository(text: String): String? = regex.matchEntire(text)?.groups?.get("repoGroup")?.value
  }

  private fun reportEvent(@Nls text: String, repository: String, status: Status) {
    val startEvent = startEvents[repository]
    // Any non-FETCH line for a repository without a start event is only logged and dropped, so the
    // !! below relies on this guard.
    if (startEvent == null && status != Status.FETCH) {
      SwiftPackageManagerLog.LOG.warn("Unexpected resolve event: $text")
      return
    }
    // All events of one repository share the id "resolve-<repository>", for example "resolve-foo".
    val eventDescriptor = TaskOperationDescriptorImpl(text, System.currentTimeMillis(), "resolve-$repository")
    val event: BaseExternalSystemProgressEvent = when (status) {
      Status.FETCH -> {
        val event = ExternalSystemStartEventImpl(UUID.randomUUID().toString(), parentEventId, eventDescriptor)
        startEvents[repository] = event
        event
      }
      Status.RESOLVED, Status.FETCHED -> {
        // The finish event reuses the start event's id, and its success result spans from the
        // start time to now.
        ExternalSystemFinishEventImpl(startEvent!!.eventId, parentEventId, eventDescriptor,
                                      SuccessResultImpl(startEvent.eventTime, eventDescriptor.eventTime, true))
      }
      else -> ExternalSystemMessageEventImpl(startEvent!!.eventId, parentEventId, eventDescriptor, text)
    }
    listener.onStatusChange(ExternalSystemTaskExecutionEvent(taskId, event))
  }

  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    super.onTextAvailable(event, outputType)
    // Raw output is forwarded before parsing, so lines that match no pattern still appear; the
    // flag is true only for stdout.
    listener.onTaskOutput(taskId, event.text, outputType == ProcessOutputTypes.STDOUT)

    // Trailing whitespace and newlines are cut so the anchored patterns can match, for example
    // "Working copy of foo resolved at 1.2.3" closes "foo" as RESOLVED.
    val text = event.text.trimEnd()
    for (status in Status.values()) {
      val repository = status.parseRepository(text)
      if (repository != null) {
        reportEvent(text, repository, status)
        return
      }
    }
  }
}
