/*
 * Keeps one modification counter for each part of a project's Xcode model and relays the
 * workspace's stages to XcodeProjectListener subscribers on the project's message bus.
 * workspaceChanged first counts up the trackers its event flags and only then publishes the event.
 * A listener that reads a tracker during that call therefore already sees the new count. The other
 * four notifying methods only publish. Callers get the service through getInstance and listen
 * through subscribe.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.messages.Topic

/**
 * Counts the changes of a project's Xcode workspace (projects, targets, references, build files, build settings,
 * workspace state) and tells the [XcodeProjectListener]s on the project's message bus.
 */
@Service(Service.Level.PROJECT)
class XcodeProjectTrackers(private val project: Project) {
  private val projects = SimpleModificationTracker()
  private val targets = SimpleModificationTracker()
  private val references = SimpleModificationTracker()
  private val buildFiles = SimpleModificationTracker()
  private val buildSettings = SimpleModificationTracker()
  private val workspaceState = SimpleModificationTracker()

  /**
   * The counters are handed out only as read-only ModificationTrackers, so callers can key caches
   * on a count. Within this class, only workspaceChanged raises a count.
   */
  fun getProjectsTracker(): ModificationTracker = projects
  fun getTargetsTracker(): ModificationTracker = targets
  fun getReferencesTracker(): ModificationTracker = references
  fun getBuildFilesTracker(): ModificationTracker = buildFiles
  fun getBuildSettingsTracker(): ModificationTracker = buildSettings
  fun getWorkspaceStateTracker(): ModificationTracker = workspaceState

  fun workspaceOpened() {
    // syncPublisher hands the call to every subscriber on the calling thread before it returns.
    project.messageBus.syncPublisher(TOPIC).workspaceOpened()
  }

  fun workspaceLoaded(workspaceChangedAfterLoading: Boolean) {
    project.messageBus.syncPublisher(TOPIC).workspaceLoaded(workspaceChangedAfterLoading)
  }

  fun buildFinished() {
    project.messageBus.syncPublisher(TOPIC).buildFinished()
  }

  fun switchedOpenContainer() {
    project.messageBus.syncPublisher(TOPIC).switchedOpenContainer()
  }

  /** Counts up the trackers of what changed, then tells the listeners. */
  fun workspaceChanged(event: XcodeProjectEvent) {
    // An event with several flags counts up each matching tracker by one. An event with no flag
    // set counts up none, but it is still published below.
    if (event.projectsChanged) projects.incModificationCount()
    if (event.targetsChanged) targets.incModificationCount()
    if (event.referencesChanged) references.incModificationCount()
    if (event.buildFilesChanged) buildFiles.incModificationCount()
    if (event.buildSettingsChanged) buildSettings.incModificationCount()
    if (event.workspaceStateChanged) workspaceState.incModificationCount()
    project.messageBus.syncPublisher(TOPIC).workspaceChanged(event)
  }

  companion object {
    @JvmField
    val TOPIC: Topic<XcodeProjectListener> = Topic("Xcode project changes", XcodeProjectListener::class.java)

    @JvmStatic
    fun getInstance(project: Project): XcodeProjectTrackers = project.getService(XcodeProjectTrackers::class.java)

    @JvmStatic
    fun subscribe(connection: MessageBusConnection, listener: XcodeProjectListener) {
      // Delivery lasts as long as the connection does; disposing of the connection stops it.
      connection.subscribe(TOPIC, listener)
    }
  }
}
