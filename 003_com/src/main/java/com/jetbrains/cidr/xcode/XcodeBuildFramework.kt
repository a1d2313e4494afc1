/*
 * Bridges the IDE to an out-of-process build service reached over XPC, using the Objective-C
 * runtime through JNA. At construction, if the native framework loads, it registers a runtime
 * client class whose methods receive callbacks for build stop, protobuf-encoded log messages,
 * progress and Swift package resolution, then connects. Each project is tied to an integer
 * workspace id kept in its user data. Open requests made before the connection exists are queued
 * and replayed once it is up. Log entries become BuildMessage objects that reach the running
 * build's listener on the UI thread, and builds run on pooled threads only after Swift package
 * resolution for that workspace finishes.
 */
package com.jetbrains.cidr.xcode

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectCloseListener
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.mac.foundation.Foundation
import com.intellij.ui.mac.foundation.ID
import com.intellij.util.ModalityUiUtil
import com.intellij.util.concurrency.FutureResult
import com.intellij.util.concurrency.Semaphore
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.CidrNativeLibraryPaths
import com.jetbrains.cidr.OCPathManager
import com.jetbrains.cidr.ObjCHelper
import com.jetbrains.cidr.execution.build.BuildMessage
import com.jetbrains.cidr.execution.build.MessageConsumer
import com.jetbrains.cidr.execution.build.XcodeBuildAction
import com.jetbrains.cidr.execution.build.XcodeBuildData
import com.jetbrains.cidr.execution.build.log.AppCodeBuildLogSection
import com.jetbrains.cidr.execution.build.log.XcodeBuildLogEventsListener
import com.jetbrains.cidr.xcode.auto_generated.BuildMessages
import com.jetbrains.cidr.xcode.build.XcodeBuildServiceSwiftPackageResolutionEventsProcessor
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.model.DerivedDataLocation
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.sun.jna.Callback
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.jetbrains.annotations.TestOnly

class XcodeBuildFramework {
  /**
   * Instance of the runtime-registered client class; stays null unless the framework loaded, and
   * is handed to the service through setClient: after each connect attempt.
   */
  private var serviceDelegate: ID? = null
  /**
   * Holds strong references to every JNA Callback installed as an Objective-C method, so they
   * cannot be garbage collected while native code can still call them.
   */
  private val callbackHolder: MutableList<Callback> = ArrayList()
  /**
   * The delegate built here reads serviceDelegate only when it is invoked, so creating it before
   * the constructor assigns that field causes no problem.
   */
  private val xpcServiceConnection = XPCServiceConnection("Build.framework/Versions/A/Resources/BuildService", createDelegate(), 3)
  /**
   * Weak, synchronized set of projects whose open request arrived while there was no service.
   * Pooled threads add to it, and the connection callback empties it under its lock.
   */
  private val deferredWorkspaceOpenRequestsUntilConnectionEstablished: MutableSet<Project?> = Collections.synchronizedSet<Project?>(
    ContainerUtil.createWeakSet<Project?>()
  )
  /**
   * Records Swift package resolution start and stop per workspace id from the native callback;
   * builds wait on it before starting.
   */
  private val swiftPackageResolutionEventsProcessor = XcodeBuildServiceSwiftPackageResolutionEventsProcessor()

  /**
   * Read only in unit-test mode, where anything other than true keeps the service disabled.
   */
  @set:TestOnly
  var enabledInTests: Boolean? = null

  /**
   * A project counts as opened exactly while this key holds a value; it is cleared on close and on
   * disconnect.
   */
  private val BUILD_SERVICE_WORKSPACE_ID_KEY = Key.create<Int?>("com.jetbrains.cidr.xcode.BUILD_SERVICE_PROJECT_ID_KEY")

  private val LOG = logger<XcodeBuildFramework>()

  private val service: ID?
    get() = xpcServiceConnection.service

  /**
   * Always true outside unit tests; inside them only when enabledInTests was explicitly set to
   * true.
   */
  private val enabled: Boolean
    get() = !ApplicationManager.getApplication().isUnitTestMode || enabledInTests == true

  init {
    // Unit tests on a non-Mac host skip all native setup. Elsewhere native setup runs only when
    // the registry does not force xcodebuild.
    if (ApplicationManager.getApplication().isUnitTestMode && !SystemInfo.isMac) {
      //Building in the service is off when running in cross-platform environment.
      enabledInTests = false
    }
    else {
      if (!forceXcodebuild) {
        var loaded = true
        try {
          // Loading the framework puts its classes and protocols, such as JBBuildClientProtocol,
          // into the process. On failure the error is logged, and no client class or connection is
          // set up here.
          NativeLibrary.getInstance(OCPathManager.getBinFile("Build.framework/Versions/A/Build").getAbsolutePath())
        }
        catch (e: UnsatisfiedLinkError) {
          LOG.warn(e.message)
          loaded = false
        }

        if (loaded) {
          // Creates an NSObject subclass at runtime. It must have its methods and protocol and be
          // registered before "new" can instantiate it by name.
          val myClientClass: ID = Foundation.allocateObjcClassPair(Foundation.getObjcClass("NSObject"), "AppCodeBuildServiceClient")

          // The encoding "v@:iB" is void return, self, selector, int workspace id and BOOL failed.
          // The open project holding that id is told the build stopped, and an unknown id is
          // ignored.
          withRetainedCallback(object : Callback {
            fun invoke(self: ID, selector: Pointer, workspaceId: Int, failed: Boolean) {
              val openProjects = ProjectManager.getInstance().getOpenProjects()
              val project = openProjects.firstOrNull { e: Project -> e.getUserData(BUILD_SERVICE_WORKSPACE_ID_KEY) == workspaceId }
              if (project != null) {
                XcodeBuildService.getInstance(project).buildStopped(failed)
              }
            }
          }, { callback: Callback ->
            Foundation.addMethod(
              myClientClass,
              Foundation.createSelector("buildOperationDidStopForWorkspaceId:failed:"),
              callback,
              "v@:iB"
            )
          })

          // The payload is NSData holding a protobuf BuildMessages.Messages, parsed on the calling
          // thread. The entries are then dispatched in order on the application thread, and each
          // is routed by the first field set among message append, section append and section
          // close.
          withRetainedCallback(object : Callback {
            fun invoke(self: ID, selector: Pointer, messagesID: ID, workspaceId: Int) {
              val nsData = Foundation.NSData(messagesID)
              val messages = BuildMessages.Messages.parseFrom(nsData.bytes())
              ApplicationManager.getApplication().invokeLater {
                for (message in messages.getMessagesList()) {
                  if (message.hasMessageAppend()) onMessageAppend(message.getMessageAppend(), workspaceId)
                  else if (message.hasSectionAppend()) onSectionAppend(message.getSectionAppend(), workspaceId)
                  else if (message.hasSectionClose()) onSectionClose(message.getSectionClose(), workspaceId)
                }
              }
            }
          },
             { callback: Callback -> Foundation.addMethod(myClientClass, Foundation.createSelector("onBuildMessages:forWorkspaceId:"), callback, "v@:@i") }
          )


          // Encoding "v@:d@i" carries a double percentage and an NSString title, converted via
          // UTF-8. With no listener the update is dropped.
          withRetainedCallback(object : Callback {
            fun invoke(self: ID, selector: Pointer, percentComplete: Double, buildOperationTitleId: ID, workspaceId: Int) {
              val title = Foundation.toStringViaUTF8(buildOperationTitleId)
              val listener = findBuildLogEventsListener(workspaceId)
              listener?.onProgressUpdate(percentComplete, title)
            }
          }, { callback: Callback ->
            Foundation.addMethod(
              myClientClass,
              Foundation.createSelector("onBuildProgressUpdate:title:forWorkspaceId:"),
              callback,
              "v@:d@i"
            )
          })


          // Encoding "v@:ci" passes the started flag as a char, which JNA maps to the Boolean
          // parameter.
          withRetainedCallback(object : Callback {
            fun invoke(self: ID, selector: Pointer, started: Boolean, workspaceId: Int) {
              swiftPackageResolutionEventsProcessor.process(started, workspaceId)
            }
          },
            { callback: Callback -> Foundation.addMethod(myClientClass, Foundation.createSelector("swiftPackageResolveStateChanged:workspaceId:"), callback, "v@:ci") }
          )

          // Declares conformance to the client protocol, which the XPC interface set up in
          // getRemoteObjectInterface uses for the setClient: argument.
          Foundation.addProtocol(myClientClass, Foundation.getProtocol("JBBuildClientProtocol"))
          Foundation.registerObjcClassPair(myClientClass)
          // The single client instance; it is passed to the service in afterConnectAttempt.
          serviceDelegate = Foundation.invoke("AppCodeBuildServiceClient", "new")

          // Points the helper library at its bundled dylib before the connection, whose requests
          // use ObjCHelper reply blocks.
          CidrNativeLibraryPaths.libObjCHelper.setPath(OCPathManager.getBinFile("libObjCHelper.dylib").getAbsolutePath())

          //Eagerly establish connection during initialization.
          establishConnection()
        }
      }
    }

    // Dropping a closing project from the deferred set keeps a later connection from opening a
    // workspace for it.
    ApplicationManager.getApplication().getMessageBus().connect()
      .subscribe<ProjectCloseListener?>(ProjectCloseListener.TOPIC, object : ProjectCloseListener {
        override fun projectClosed(project: Project) {
          deferredWorkspaceOpenRequestsUntilConnectionEstablished.remove(project)
        }
      })
  }

  /**
   * Converts the entry and attaches it to a parent. An entry with no identifier, or with no
   * convertible parent, is logged and dropped.
   */
  fun onMessageAppend(messageAppend: BuildMessages.MessageAppend, workspaceId: Int) {
    XCLog.LOG.assertTrue(messageAppend.hasBuildMessage())
    val message = createBuildMessageFromMessage(messageAppend.getBuildMessage()) ?: return
    val parentMessage = if (messageAppend.hasParentMessage()) createBuildMessageFromMessage(messageAppend.getParentMessage()) else null
    val parentSection = if (messageAppend.hasParentSection()) createBuildMessageFromSection(messageAppend.getParentSection()) else null
    // A parent message takes precedence over a parent section when both are present.
    val selectedParentBuildMessage = if (parentMessage != null) parentMessage else parentSection

    if (selectedParentBuildMessage == null) {
      XCLog.LOG.warn("Build log message " + message + " doesn't have parent. Skipping.")
      return
    }

    invokeLaterIfNeeded {
      val listener = findBuildLogEventsListener(workspaceId)
      listener?.onMessageAppend(message, selectedParentBuildMessage)
    }
  }

  /**
   * Unlike messages, a section without a parent is still forwarded, with a null parent, as a
   * top-level section.
   */
  fun onSectionAppend(sectionAppend: BuildMessages.SectionAppend, workspaceId: Int) {
    XCLog.LOG.assertTrue(sectionAppend.hasSection())

    val section = AppCodeBuildLogSection.create(sectionAppend.getSection()) ?: return
    val sectionMessage = createMessageFromSection(section)
    val parentSectionMessage = if (sectionAppend.hasParentSection()) createBuildMessageFromSection(sectionAppend.getParentSection()) else null

    invokeLaterIfNeeded {
      val listener = findBuildLogEventsListener(workspaceId)
      listener?.onSectionAppend(section, sectionMessage, parentSectionMessage)
    }
  }

  /**
   * Only the closed section's message is forwarded. If the section cannot be converted, nothing is
   * sent.
   */
  fun onSectionClose(sectionClose: BuildMessages.SectionClose, workspaceId: Int) {
    XCLog.LOG.assertTrue(sectionClose.hasSection())

    val sectionMessage = createBuildMessageFromSection(sectionClose.getSection()) ?: return

    invokeLaterIfNeeded {
      val listener = findBuildLogEventsListener(workspaceId)
      listener?.onSectionClose(sectionMessage)
    }
  }

  /**
   * Runs the block directly when already on the event dispatch thread, otherwise schedules it with
   * the default modality state. Entries dispatched from the message callback therefore run
   * immediately.
   */
  private fun invokeLaterIfNeeded(block: () -> Unit) {
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
      block()
    }
  }

  /**
   * Returns null when the project has no open service workspace.
   */
  fun getWorkspaceId(project: Project): Int? = project.getUserData<Int?>(BUILD_SERVICE_WORKSPACE_ID_KEY)

  /**
   * Scans the open projects for the one holding this id. A listener exists only while that
   * project's build service has a process handler, and every miss logs a warning.
   */
  private fun findBuildLogEventsListener(workspaceId: Int): XcodeBuildLogEventsListener? {
    val project: Project? = ProjectManager.getInstance().getOpenProjects().firstOrNull { e: Project ->
      getWorkspaceId(
        e
      ) == workspaceId
    }
    val buildService = if (project != null) XcodeBuildService.getInstance(project) else null
    val buildProcessHandler = if (buildService != null) buildService.processHandler else null
    if (buildProcessHandler == null) {
      LOG.warn("No build log listener found for workspaceId " + workspaceId)
    }
    return if (buildProcessHandler != null) buildProcessHandler.buildLogEventsListener else null
  }

  /*For test only */
  @TestOnly
  fun openWorkspaceSynchronously(project: Project) {
    doOpenWorkspace(project)
  }

  /**
   * Retains the callback before registering it, so it is referenced before native code can reach
   * it.
   */
  private fun withRetainedCallback(callback: Callback, callbackConsumer: (Callback) -> Unit) {
    callbackHolder.add(callback)
    callbackConsumer(callback)
  }

  private fun createDelegate(): XPCServiceConnectionDelegate {
    return object : XPCServiceConnectionDelegate {
      /**
       * After each connect attempt: installs the client, initializes the service, then replays
       * deferred opens. The derived-data argument is NIL when the location is relative to the
       * workspace and the absolute configured path otherwise. Indexing is passed as disabled, and
       * the FS-events latency is 0.1 in unit tests and 0.0 otherwise.
       */
      override fun afterConnectAttempt() {
        Foundation.invoke(service, "setClient:", serviceDelegate)

        val xcode = XcodeEx.getInstance()
        val derivedDataLocation = xcode.getDerivedDataLocation()
        val derivedDataPath = if (derivedDataLocation.getType() == DerivedDataLocation.Type.RELATIVE_TO_WORKSPACE) ID.NIL
        else Foundation.nsString(derivedDataLocation.getDerivedDataPath(null).getAbsolutePath())

        val latency = if (ApplicationManager.getApplication().isUnitTestMode) 0.1 else 0.0
        Foundation.invoke(
          service,
          "initializeWithXcodeFrameworksPath:derivedDataLocation:disableIndex:fsEventsLatency:",
          Foundation.nsString(xcode.getApplicationContentsSubFilePath("Frameworks")),
          derivedDataPath,
          true,
          latency
        )

        val projectsToOpen: MutableSet<Project?>
        synchronized(deferredWorkspaceOpenRequestsUntilConnectionEstablished) {
          // Snapshot and clear under the set's own lock, so requests that arrive during the replay
          // land in the live set rather than being lost.
          projectsToOpen = HashSet<Project?>(deferredWorkspaceOpenRequestsUntilConnectionEstablished)
          deferredWorkspaceOpenRequestsUntilConnectionEstablished.clear()
        }

        LOG.debug("Opening BuildService workspaces after service connection established: " + projectsToOpen)
        // Projects already holding an id are skipped. The others are opened asynchronously through
        // openWorkspace.
        projectsToOpen.stream().filter { e: Project? -> !isWorkspaceOpened(e!!) }.forEach { e: Project? -> openWorkspace(e!!) }
      }

      /**
       * Builds the interface for the service protocol. It marks argument 0 of setClient: as an
       * object proxied with the client protocol, so the service can call back into
       * serviceDelegate.
       */
      override fun getRemoteObjectInterface(): ID {
        val anInterface = Foundation.invoke("NSXPCInterface", "interfaceWithProtocol:", Foundation.getProtocol("JBBuildServiceProtocol"))
        val clientInterfaceId = Foundation.invoke("NSXPCInterface", "interfaceWithProtocol:", Foundation.getProtocol("JBBuildClientProtocol"))

        Foundation.invoke(
          anInterface,
          "setInterface:forSelector:argumentIndex:ofReply:",
          clientInterfaceId,
          Foundation.createSelector("setClient:"),
          0,
          false
        )
        return anInterface
      }

      /**
       * For each opened project: clears the Swift wait state while the id is still present,
       * reports the build stopped as failed, then drops the id so the next openOrReopenWorkspace
       * opens afresh.
       */
      override fun onDisconnect() {
        val openProjects = ProjectManager.getInstance().getOpenProjects()
        openProjects.filter { e: Project -> isWorkspaceOpened(e) }.forEach { e: Project ->
          clearSwiftPackageResolveWaitState(e)
          XcodeBuildService.getInstance(e).buildStopped(true)
          e.putUserData<Int?>(BUILD_SERVICE_WORKSPACE_ID_KEY, null)
        }
      }
    }
  }

  /**
   * Framework search paths: the macOS platform's Developer/Library/Frameworks first when that
   * platform is known, then the Xcode application's Frameworks.
   */
  private fun establishConnection() {
    val paths: MutableList<String> = ArrayList<String>()

    val macPlatform = AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.MACOS)
    if (macPlatform != null) {
      paths.add(macPlatform.getRootSubFilePath("Developer/Library/Frameworks"))
    }

    paths.add(Xcode.getInstance().getApplicationContentsSubFilePath("Frameworks"))

    xpcServiceConnection.establishConnection(paths)
  }

  fun isWorkspaceOpened(project: Project): Boolean {
    return getWorkspaceId(project) != null
  }

  /*
   * "Opens workspace", if it hasn't been opened yet, otherwise resets the workspace.
  */
  fun openOrReopenWorkspace(project: Project) {
    // The choice depends only on whether an id is stored, not on the service's own state.
    if (!isWorkspaceOpened(project)) {
      openWorkspace(project)
    }
    else {
      reopenWorkspace(project)
    }
  }

  fun openWorkspace(project: Project) {
    // Runs on a pooled thread because doOpenWorkspace can block for up to a minute.
    ApplicationManager.getApplication().executeOnPooledThread(Runnable { this.doOpenWorkspace(project) })
  }

  private fun doOpenWorkspace(project: Project) {
    // The connection check comes before the enabled check, so requests are queued even when
    // disabled and are filtered when replayed.
    if (service == null) {
      deferredWorkspaceOpenRequestsUntilConnectionEstablished.add(project)
      LOG.debug("Deferred BuildService workspace open request at " + project + ", until service connection established")

      return
    }
    if (!enabled || isWorkspaceOpened(project)) return

    val metaData = XcodeMetaData.getInstance(project)
    // Prefers the metadata's .xcworkspace and otherwise the project-or-workspace file; with
    // neither, nothing is opened.
    var workspaceFile: VirtualFile = metaData.getWorkspaceFile()?.getXCWorkspaceFile() ?: metaData.getProjectOrWorkspaceFile() ?: return

    // For example, /p/App.xcodeproj/project.xcworkspace becomes /p/App.xcodeproj.
    if ("project.xcworkspace" == workspaceFile.name && "xcodeproj" == workspaceFile.getParent().getExtension()) {
      //Use the enclosing .xcodeproj instead of its embedded workspace.
      workspaceFile = workspaceFile.getParent()
    }

    LOG.debug("BuildService request workspace open for " + project)

    val workspaceId: FutureResult<Int?> = FutureResult<Int?>()
    // The reply block receives an object whose intValue is the new workspace id and completes the
    // future with it.
    val argHandler: ObjCHelper.MyIDCallback = ObjCHelper.MyIDCallback { arg: ID? -> workspaceId.set(Foundation.invoke(arg, "intValue").toInt()) }

    ObjCHelper.performWithCallback(ObjCHelper.getNextCallbackID(), argHandler as Callback?) { reply: ID? ->
      Foundation.invoke(
        service,
        "openWorkspace:reply:", Foundation.nsString(workspaceFile.getPath()), reply
      )
    }

    try {
      // A reply of -1 or a timeout leaves the key unset, so the project stays unopened and a later
      // call can try again.
      val workspaceIdReal = workspaceId.get(1, TimeUnit.MINUTES)
      if (workspaceIdReal != null && workspaceIdReal == -1) {
        LOG.warn("BuildService could not open the workspace")
      }
      else {
        project.putUserData<Int?>(BUILD_SERVICE_WORKSPACE_ID_KEY, workspaceIdReal)
        LOG.debug("BuildService workspace opened for " + project + " successfully")
      }
    }
    catch (ignore: TimeoutException) {
      LOG.warn("BuildService timeout on workspace opening")
    }
  }

  fun closeWorkspace(project: Project) {
    // Runs before the id is removed, because it needs the id to find the wait token.
    clearSwiftPackageResolveWaitState(project)
    val found = withWorkspaceId(project, "closeWorkspace") { workspaceId: Int ->
      LOG.debug("BuildService request workspace close for " + project)
      Foundation.invoke(service, "closeWorkspace:", workspaceId)
      project.putUserData<Int?>(BUILD_SERVICE_WORKSPACE_ID_KEY, null)
    }
    // In tests, FS events are flushed only when a workspace was actually closed.
    if (ApplicationManager.getApplication().isUnitTestMode && found) {
      flushFSEvents()
    }
  }

  @TestOnly
  fun flushFSEvents() {
    // Started so that a single up() from the reply releases waitFor. The wait is 10*60*1000 =
    // 600000 ms, ten minutes, and the assertion fails if that passes.
    val finished = Semaphore(1)

    val argHandler: ObjCHelper.MyIDCallback = ObjCHelper.MyIDCallback { arg: ID? -> finished.up() }
    ObjCHelper.performWithCallback(
      ObjCHelper.getNextCallbackID(),
      argHandler as Callback?
    ) { reply: ID? -> Foundation.invoke(service, "flushFSEventsWithReply:", reply) }
    LOG.assertTrue(finished.waitFor(10 * 60 * 1000.toLong()))
  }

  /**
   * Wait for the loading of remote Swift packages and argument sets for remote Swift artifacts.
   * This method only blocks if a Swift package resolution is currently being done.
   *
   * @param progressIndicator optional progress indicator to report the wait on
   */
  fun waitForSwiftRemoteDependencies(project: Project, progressIndicator: ProgressIndicator? = null) {
    // Does nothing beyond a debug log when the project has no workspace id.
    withWorkspaceId(project, "waitForSwiftRemoteDependencies") { workspaceId ->
      waitForSwiftRemoteDependencies(workspaceId, progressIndicator)
    }
  }

  private fun waitForSwiftRemoteDependencies(
    workspaceId: Int,
    progressIndicator: ProgressIndicator? = null
  ) {
    swiftPackageResolutionEventsProcessor.waitFor(workspaceId, progressIndicator)
  }

  private fun clearSwiftPackageResolveWaitState(project: Project) {
    // Also cancels any pending deferred open for the project, even if it has no id yet.
    deferredWorkspaceOpenRequestsUntilConnectionEstablished.remove(project)
    withWorkspaceId(project, "clearSwiftPackageResolveWaitState") { workspaceId ->
      swiftPackageResolutionEventsProcessor.removeWaitToken(workspaceId)
    }
  }

  /**
   * Re-read from the registry on each access, including during construction.
   */
  private val forceXcodebuild: Boolean
    get() = Registry.`is`("appcode.always.use.xcodebuild")

  fun canBuildWithBuildService(): Boolean {
    // False when disabled or unconnected. The forced-xcodebuild case is logged only when the
    // service would otherwise be usable.
    if (!enabled || service == null) return false
    if (forceXcodebuild) {
      LOG.info("xcodebuild is force-enabled, doing nothing")
      return false
    }
    return true
  }

  fun buildWorkspace(
    workspaceId: Int,
    data: XcodeBuildData,
    standardOutputFilePath: String, standardErrorFilePath: String
  ) {
    // The build runs on a pooled thread because doBuildWorkspace first blocks on Swift package
    // resolution.
    ApplicationManager.getApplication()
      .executeOnPooledThread(
        Runnable {
          this.doBuildWorkspace(
            workspaceId,
            data,
            standardOutputFilePath,
            standardErrorFilePath
          )
        }
      )
  }

  private fun doBuildWorkspace(
    workspaceId: Int,
    data: XcodeBuildData,
    standardOutputFilePath: String?, standardErrorFilePath: String?
  ) {
    // Blocks until no Swift package resolution is in progress for this workspace.
    waitForSwiftRemoteDependencies(workspaceId)

    // The keys and values arrays come from the same map, so their orders line up pair by pair.
    val propertiesDict = Foundation.createDict(
      data.buildProperties.keys.toTypedArray<String?>(),
      data.buildProperties.values.toTypedArray<String?>()
    )

    val buildAction = data.buildAction

    val toolchainId: String? = Xcode.getInstance().toolchainBundleId

    // Drained in finally, so objects autoreleased while building the call's arguments are released
    // even if the call throws.
    val pool = Foundation.NSAutoreleasePool()

    val useLegacyBuildSystem: Boolean = data.xcodeMetaData.shouldUseLegacyBuildSystem()

    // True only for BUILD_FOR_DOCS; every other action builds without documentation.
    val buildDocumentation: Boolean = buildAction == XcodeBuildAction.BUILD_FOR_DOCS

    try {
      // The selector is split across a string concatenation and names 16 parts. The 16 arguments
      // must keep this exact order, and a null toolchain id is sent as NIL.
      Foundation.invoke(
        service,
        "buildWorkspace:clean:schemeCommandType:schemeName:configuration:overridingProperties:destinationPlatform:sdkVariant:destinationId:orDestinationArch:buildDocumentation:standardOutput:standardError:use" +
        "MacPlaceholderDevice:toolchainIdentifier:useLegacyBuildSystem:",
        workspaceId,
        buildAction.isClean,
        buildAction.jbSchemeCommandTypeIntValue(),
        Foundation.nsString(data.scheme),
        Foundation.nsString(data.configuration),
        propertiesDict,
        Foundation.nsString(data.destinationPlatformId),
        Foundation.nsString(data.sdkVariant),
        Foundation.nsString(data.destinationId),
        Foundation.nsString(data.destinationArch),
        buildDocumentation,
        Foundation.nsString(standardOutputFilePath),
        Foundation.nsString(standardErrorFilePath),
        data.useMacPlaceholderDevice,
        toolchainId?.let { Foundation.nsString(it) } ?: ID.NIL,
        useLegacyBuildSystem)
    }
    finally {
      pool.drain()
    }
  }

  fun stopBuild(workspaceId: Int) {
    // Sent on the caller's thread, with no reply awaited.
    Foundation.invoke(service, "stopBuild:", workspaceId)
  }

  private fun reopenWorkspace(project: Project) {
    // Without a stored id this only logs. The Swift wait state is cleared before the reopen
    // request, and the id itself is kept.
    ApplicationManager.getApplication().executeOnPooledThread(Runnable {
      withWorkspaceId(
        project,
        "reopenWorkspace"
      ) { workspaceId: Int ->
        clearSwiftPackageResolveWaitState(project)
        LOG.debug("BuildService request workspace reopen for " + project)
        Foundation.invoke(
          service,
          "reopenWorkspace:",
          workspaceId
        )
      }
    })
  }

  /**
   * Runs the action only when an id is stored, and returns whether it ran.
   */
  private fun withWorkspaceId(project: Project, operationDebugName: String, action: (Int) -> Unit): Boolean {
    val workspaceId = project.getUserData<Int?>(BUILD_SERVICE_WORKSPACE_ID_KEY)
    if (workspaceId != null) action(workspaceId)
    else {
      LOG.debug("Fail to perform " + operationDebugName + ", no workspace id associated with project. enabled = " + enabled)
    }
    return workspaceId != null
  }

  private fun createMessageFromSection(section: AppCodeBuildLogSection): BuildMessage {
    // The domain type is looked up only when the section carries an identifier for it, and the
    // result is marked as a group.
    val xcodeDomainTypeIdentifier = section.xcodeDomainTypeIdentifier
    val xcodeDomainType =
      if (xcodeDomainTypeIdentifier != null) BuildMessage.Type.findMatchingType(xcodeDomainTypeIdentifier) else null

    return BuildMessage(
      messageCategoryForXcodeSectionType(section.rawType), null /* sourcePath */,
      null /*targetPath*/, section.title,
      null /* text */, null /* recoverySuggestion */,
      null /* start */, null /*end*/,
      null /* helpTags */, section.identifier, xcodeDomainType, true
    )
  }

  /**
   * Returns null when the protobuf section cannot be converted, which callers use to drop the
   * entry.
   */
  private fun createBuildMessageFromSection(appcodeBuildLogSection: BuildMessages.BuildLogSection): BuildMessage? {
    val section = AppCodeBuildLogSection.create(appcodeBuildLogSection)
    return if (section != null) createMessageFromSection(section) else null
  }

  /**
   * An entry without an identifier is logged as an error and yields null. The document path is
   * kept only if that file exists locally.
   */
  private fun createBuildMessageFromMessage(message: BuildMessages.BuildLogMessage): BuildMessage? {
    val title = message.getTitle()
    val buildMessageId = message.getIdentifier()
    if (buildMessageId.isNullOrEmpty()) {
      XCLog.LOG.error("Build log message is corrupted")
      return null
    }
    val severity = message.getSeverity()
    val messageCategory = messageCategoryForSeverity(severity)
    val documentPath = message.getDocumentPath()
    val existingDocumentPath = if (FileUtil.exists(documentPath)) documentPath else null
    val startLine = message.getStartingLineNumber().toInt()
    val startColumn = message.getStartingColumnNumber().toInt()
    val endLine = message.getEndingLineNumber().toInt()
    val endColumn = message.getEndingColumnNumber().toInt()

    val startPosition = createPosition(startLine, startColumn)
    val endPosition = createPosition(endLine, endColumn)
    // For example, start (10,4) with end (-1,-1) gives a start position and a range whose end is
    // null. The range is null only when both positions are invalid.
    val range = if ((startPosition == null && endPosition == null)) null
    else MessageConsumer.Range(startPosition, endPosition)

    // The range goes into the slot commented as end, after the start position.
    return BuildMessage(
      messageCategory, existingDocumentPath /* sourcePath */,
      null /*targetPath*/, title,
      null /* text */, null /* recoverySuggestion */,
      startPosition /* start */, range /*end*/,
      null /* helpTags */, buildMessageId, null /*xcodeMessageType*/, false /* is group */
    )
  }

  private fun createPosition(line: Int, column: Int): MessageConsumer.Position? {
    // Any negative line or column counts as no position.
    if (line < 0 || column < 0) return null

    return MessageConsumer.Position(line, column)
  }

  private fun messageCategoryForXcodeSectionType(rawXcodeSectionType: Long): Int {
    var ideSeverity: Int
    // Raw types 0, 1 and 2 map to 1, 3 and 6; any other value is logged and falls back to the same
    // result as 0.
    when (rawXcodeSectionType) {
      0L -> ideSeverity = 1
      1L -> ideSeverity = 3
      2L -> ideSeverity = 6
      else -> {
        XCLog.LOG.warn("Observe unknown Xcode build log section type value " + rawXcodeSectionType)
        ideSeverity = 1
      }
    }
    return ideSeverity
  }

  private fun messageCategoryForSeverity(rawXcodeMessageSeverity: Long): Int {
    var messageCategory: Int
    // Severities 0, 1 and 2 map to 1, 5 and 4; any other value is logged and falls back to the
    // same result as 0.
    when (rawXcodeMessageSeverity) {
      0L -> messageCategory = 1
      1L -> messageCategory = 5
      2L -> messageCategory = 4
      else -> {
        XCLog.LOG.warn("Observe unknown Xcode build log message severity value " + rawXcodeMessageSeverity)
        messageCategory = 1
      }
    }
    return messageCategory
  }

  companion object {
    @JvmStatic
    fun getInstance(): XcodeBuildFramework {
      // Application-level service, so construction, including native setup and the eager connect,
      // happens when it is first requested.
      return service<XcodeBuildFramework>()
    }
  }
}
