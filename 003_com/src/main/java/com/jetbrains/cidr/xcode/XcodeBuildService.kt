/*
 * Per-project service that keeps the build framework's workspace in step with the project and runs
 * builds through it. The workspace opens once Xcode metadata is initialized, reopens on request or
 * when the open container switches, and closes on disposal. A deferral flag holds back reopens
 * made through reopenWorkspaceIfNotDeferred until clearDeferredWorkspaceUpdate resets it. Builds
 * run through BuildProcessHandler, which is created only when the project has a workspace id and
 * the framework can build; it starts the build in startNotify and reports termination when
 * buildStopped is called.
 */
package com.jetbrains.cidr.xcode

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.execution.OutputCachingProcessHandler
import com.jetbrains.cidr.execution.ProcessOutputReaders
import com.jetbrains.cidr.execution.build.CidrBuildId
import com.jetbrains.cidr.execution.build.MessageViewAdapter
import com.jetbrains.cidr.execution.build.XcodeBuildData
import com.jetbrains.cidr.execution.build.log.XcodeBuildLogEventsListener
import com.jetbrains.cidr.execution.build.log.XcodeBuildLogEventsListenerImpl
import com.jetbrains.cidr.system.LocalHost
import com.jetbrains.cidr.xcode.model.RunAfterXcodeMetaDataIsInitialized
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.cidr.xcode.model.XcodeProjectListener
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.annotations.TestOnly

@Service
class XcodeBuildService(private val project: Project) : Disposable {

  /**
   * Holds the last handler made by createBuildProcessHandler; buildStopped forwards to it and does
   * nothing while it is null.
   */
  @Volatile
  var processHandler: BuildProcessHandler? = null
    private set

  // Prevents workspace reopening while Swift packages are being updated.
  // Set via deferWorkspaceReopenAfterSwiftPackageUpdate()/clearDeferredWorkspaceUpdate()
  private val workspaceReopenRequestsDeferredAfterSwiftPackageUpdate = AtomicBoolean(false)

  /**
   * Opens the workspace unless a reopen is deferred. On each container switch it closes the
   * current workspace and opens the new one; the connection belongs to the service, so the
   * subscription ends on disposal.
   */
  class InitializationActivity : RunAfterXcodeMetaDataIsInitialized {
    override fun runActivity(project: Project) {
      val service = getInstance(project);
      service.reopenWorkspaceIfNotDeferred()

      XcodeProjectTrackers.subscribe(project.messageBus.connect(service), object: XcodeProjectListener {
        override fun switchedOpenContainer() {
          service.projectClosed()
          XcodeBuildFramework.getInstance().openWorkspace(project)
        }
      })
    }
  }

  fun reopenWorkspaceIfNotDeferred() {
    if (!workspaceReopenRequestsDeferredAfterSwiftPackageUpdate.get()) {
      XcodeBuildFramework.getInstance().openOrReopenWorkspace(project)
    }
  }

  internal fun projectClosed() {
    if (XcodeMetaData.isXcodeProject(project)) {
      XcodeBuildFramework.getInstance().closeWorkspace(project)
    }
  }

  fun createBuildProcessHandler(buildData: XcodeBuildData): ProcessHandler? {
    val xcodeBuildFramework = XcodeBuildFramework.getInstance()
    val workspaceId = xcodeBuildFramework.getWorkspaceId(project)
    if (workspaceId == null || !xcodeBuildFramework.canBuildWithBuildService()) {
      return null
    }

    // Stored so that a later buildStopped reaches this handler; each call replaces the handler
    // kept from the previous build.
    return BuildProcessHandler(buildData, workspaceId).also { processHandler = it }
  }

  fun buildStopped(failed: Boolean) {
    processHandler?.buildStopped(failed);
  }

  /**
   * Unlike reopenWorkspaceIfNotDeferred, this reopens even while the deferral flag is set.
   */
  fun reopenWorkspace() {
    XcodeBuildFramework.getInstance().openOrReopenWorkspace(project)
  }

  fun deferWorkspaceReopenAfterSwiftPackageUpdate() {
    workspaceReopenRequestsDeferredAfterSwiftPackageUpdate.set(true)
  }

  /**
   * The flag is cleared first, so reopen requests after this call go through; passing true also
   * reopens the workspace at once.
   */
  fun clearDeferredWorkspaceUpdate(shouldPerformWorkspaceUpdate: Boolean) {
    workspaceReopenRequestsDeferredAfterSwiftPackageUpdate.set(false)
    if (shouldPerformWorkspaceUpdate) {
      XcodeBuildFramework.getInstance().openOrReopenWorkspace(project)
    }
  }

  class BuildProcessHandler internal constructor(private val buildData: XcodeBuildData, private val workspaceId: Int) : OutputCachingProcessHandler() {
    /**
     * Text the readers report is forwarded through sendText; their out and err file paths are
     * handed to the framework in startNotify.
     */
    private val readers: ProcessOutputReaders = object: ProcessOutputReaders(LocalHost.INSTANCE, XcodeBuildService::class.simpleName!!, Charset.defaultCharset(), true) {
      override fun onTextAvailable(text: String, type: Key<*>) {
        sendText(text, type)
      }
    }

    private val outFileAbsolutePath: String
      get() = readers.outFileAbsolutePath!!

    private val errFileAbsolutePath: String
      get() = readers.errFileAbsolutePath!!

    /**
     * Stays null until buildStopped runs; destroyProcessImpl treats null as a build still running,
     * and true gives exit code 1.
     */
    @Volatile
    private var resultedInFailure: Boolean? = null

    @Volatile
    var buildLogEventsListener: XcodeBuildLogEventsListener? = null

    fun buildStopped(failed: Boolean) {
      resultedInFailure = failed
      notifyProcessTerminated()
    }

    /**
     * The framework build begins only after the base start notification, writing output to the
     * readers' files.
     */
    override fun startNotify() {
      super.startNotify()

      XcodeBuildFramework.getInstance().buildWorkspace(workspaceId, buildData, outFileAbsolutePath, errFileAbsolutePath)
    }

    /**
     * Stops the framework build only while no result has been recorded; after buildStopped there
     * is nothing to stop.
     */
    override fun destroyProcessImpl() {
      if (resultedInFailure == null) {
        XcodeBuildFramework.getInstance().stopBuild(workspaceId)
      }
    }

    /**
     * Closes the readers, then reports termination later on the application's event thread, so
     * buildStopped(true) ends with exit code 1 and buildStopped(false) with 0.
     */
    private fun notifyProcessTerminated() {
      readers.close()
      ApplicationManager.getApplication().invokeLater {
        notifyProcessTerminated(if (resultedInFailure == true) 1 else 0)
      }
    }

    /**
     * Detaching stops a running build just as destroying does; detachIsDefault returns false, so
     * destroy is the default.
     */
    override fun detachProcessImpl() {
      destroyProcessImpl()
    }

    override fun detachIsDefault(): Boolean {
      return false
    }

    /**
     * The build takes no input, so no stream is offered.
     */
    override fun getProcessInput(): java.io.OutputStream? {
      return null
    }

    fun setupBuildLogEventsListener(
      project: Project,
      id: CidrBuildId,
      messageViewAdapter: MessageViewAdapter,
      indicator: ProgressIndicator
    ) {
      // In unit test mode a listener set in buildLogEventsListenerInTest replaces the real one;
      // otherwise a new XcodeBuildLogEventsListenerImpl is built from the arguments.
      buildLogEventsListener = if (ApplicationManager.getApplication().isUnitTestMode && buildLogEventsListenerInTest != null) {
        buildLogEventsListenerInTest
      }
      else {
        XcodeBuildLogEventsListenerImpl(
          project,
          id,
          messageViewAdapter,
          indicator
        )
      }
    }
  }

  override fun dispose() {
    // Closes the workspace so the build framework releases its references to it
    projectClosed()
  }

  companion object {
    @TestOnly
    @Volatile
    var buildLogEventsListenerInTest: XcodeBuildLogEventsListener? = null

    /**
     * Throws a NullPointerException if the project returns no instance of the service.
     */
    @JvmStatic
    fun getInstance(project: Project): XcodeBuildService = project.getService(XcodeBuildService::class.java)!!
  }
}
