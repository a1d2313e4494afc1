/*
 * Tracks the Swift package behind an IDE project and links it to the external-system import
 * machinery. It also keeps the imported State in a binary cache file between IDE runs. Assigning
 * swiftPackageProject disposes the previous project and rebuilds the resolve-context cache.
 * Assigning state writes the cache file, rebuilds a derived ComputedState and bumps
 * cTargetsIncludeDirTracker when the C include dirs change. Opening runs through
 * updateSwiftPackageProject and openWorkspace, which compare the project hash and loaded SDK ids
 * with the cached State to decide whether a re-import is needed, subscribe listeners once, then
 * link or mark the project dirty. Most queries read State or ComputedState and return empty
 * results while no state is loaded.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.ide.impl.isTrusted
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.application.appSystemDir
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.externalSystem.importing.ImportSpecBuilder
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManager
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.getProjectCachePath
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.startup.InitProjectActivity
import com.intellij.openapi.util.CompositeModificationTracker
import com.intellij.openapi.util.DefaultModificationTracker
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.Alarm
import com.intellij.util.Consumer
import com.intellij.util.ModalityUiUtil
import com.intellij.util.io.inputStream
import com.intellij.util.io.outputStream
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData
import com.jetbrains.cidr.execution.ExecutableData
import com.jetbrains.cidr.execution.build.CidrBuildEvent
import com.jetbrains.cidr.execution.build.CidrBuildListener
import com.jetbrains.cidr.execution.build.CidrBuildResult
import com.jetbrains.cidr.external.system.fus.CidrExternalUsageUtil
import com.jetbrains.cidr.external.system.model.ExternalModule
import com.jetbrains.cidr.external.system.model.ExternalResolveConfiguration
import com.jetbrains.cidr.external.system.workspace.ExternalWorkspace
import com.jetbrains.cidr.external.system.workspace.ExternalWorkspaceListener
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import com.jetbrains.swift.languageKind.SwiftLanguageKind
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog.LOG
import com.jetbrains.swift.swiftpm.codeinsight.resolve.SwiftPackageManagerDependenciesManager.SwiftPackageData
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper.ModifiableModel
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfiguration
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationModificationListener
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationType
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerTestRunConfiguration
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerTestRunConfigurationType
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest.Package
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest.SystemPackageProvider
import com.jetbrains.swift.swiftpm.project.StandaloneSwiftPackageProject
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectOpenProcessor
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectResolverPolicy
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectSettings
import com.jetbrains.swift.swiftpm.project.SwiftPackageProject
import com.jetbrains.swift.swiftpm.project.SwiftPackageTargetCompilerArgumentsCache
import com.jetbrains.swift.swiftpm.project.SwiftPackageTargetDependencyGraph
import com.jetbrains.swift.swiftpm.workspace.SwiftPackageResolveContextsCache

import java.io.File
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.nio.file.Path
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import org.jdom.Element
import org.jetbrains.annotations.TestOnly

/**
 * Persisted under this component name, but the imported model is not kept in this element:
 * loadState reads it from a separate binary file at cachePath.
 */
@com.intellij.openapi.components.State(name = "SwiftPackageManagerWorkspace")
class SwiftPackageManagerWorkspace(project: Project) : ExternalWorkspace(project) {
  companion object {
    /**
     * Workspace is a project-level service, so each project has exactly one instance.
     */
    @JvmStatic
    fun getInstance(project: Project): SwiftPackageManagerWorkspace =
      project.getService(SwiftPackageManagerWorkspace::class.java)

    /**
     * Static shortcut that resolves the workspace of the configuration's own project and delegates
     * to the instance method.
     */
    fun isSwiftPackageConfiguration(configuration: OCResolveConfiguration): Boolean =
      getInstance(configuration.project).isSwiftPackageConfiguration(configuration)

    /**
     * Shared directory under the application system dir; cachePath resolves each project's own
     * cache file against it.
     */
    val cacheRoot: Path = appSystemDir.resolve("swift-pm")

    /**
     * Only files with these extensions are mapped to targets by SourceDirectoriesListener; other
     * files are ignored there.
     */
    private val allSourceExtensions = OCFileTypeHelpers.allExtensions() + SwiftLanguageKind.defaultSourceExtension
  }

  override fun getClientKey(): String = "SwiftPackageManager"

  /**
   * Empty while no package project is assigned.
   */
  val swiftPackageRoots: Set<File>
    get() = swiftPackageProject?.swiftPackageRoots ?: emptySet()

  /**
   * Falls back to EMPTY until cacheLoadedSdkAndArchs has run with a non-null project.
   */
  val resolveContextsCache: SwiftPackageResolveContextsCache
    get() = _resolveContextsCache ?: SwiftPackageResolveContextsCache.EMPTY

  private var _resolveContextsCache: SwiftPackageResolveContextsCache? = null

  fun cacheLoadedSdkAndArchs() {
    // Called from the swiftPackageProject setter, so the cache always follows the current project;
    // a null project resets it to null.
    _resolveContextsCache = swiftPackageProject?.let { SwiftPackageResolveContextsCache.create(it) }
  }

  /**
   * Roots whose manifest cannot be found are dropped, so this list can be shorter than
   * swiftPackageRoots.
   */
  val packageManifests: List<File>
    get() = swiftPackageProject?.swiftPackageRoots
      ?.mapNotNull { SwiftPackageManifest.find(it) }
      ?: emptyList()

  val packageDependenciesData: List<SwiftPackageData>
    get() = swiftPackageProject?.allPackageDependencies ?: emptyList()

  fun hasSwiftPackageProject() = swiftPackageProject != null

  /**
   * Read from several threads, hence volatile; the setter below is the only place the previous
   * project is disposed.
   */
  @Volatile
  var swiftPackageProject: SwiftPackageProject? = null
    set(value) {
      // The previous project is disposed before being replaced, so callers must not keep using an
      // instance they have just overwritten.
      field?.let { Disposer.dispose(it) }

      field = value

      cacheLoadedSdkAndArchs()
    }

  /**
   * Replacing the connection disconnects and disposes the old one; assigning null in
   * closeWorkspaceIfNeeded drops every subscription made in setUpListenersIfNeeded.
   */
  private var connection: MessageBusConnection? = null
    set(value) {
      field?.let {
        it.disconnect()
        Disposer.dispose(it)
      }

      field = value
    }

  /**
   * Runs deferred resolve-configuration updates on a pooled thread; it is parented to this
   * workspace, so it lives no longer than the workspace.
   */
  private val updateAlarm = Alarm(Alarm.ThreadToUse.POOLED_THREAD, this)

  fun isStandaloneSwiftPackageProject() = swiftPackageProject is StandaloneSwiftPackageProject

  /**
   * When true, projectOpened does not create a StandaloneSwiftPackageProject on its own.
   */
  @Volatile
  var isDependentWorkspace: Boolean = false

  val targetsFromLocalPackages: List<SwiftPackageManagerBuildTarget>
    get() = computedState?.targetsFromLocalPackages ?: emptyList()

  val targetsByLocalPackage: List<Pair<Package, List<SwiftPackageManagerBuildTarget>>>
    get() = computedState?.targetsByLocalPackage ?: emptyList()

  /**
   * Returns true when opening needs a fresh import, or when closing actually cleared a loaded
   * state or project.
   */
  fun updateSwiftPackageProject(swiftPackageProject: SwiftPackageProject?): Boolean =
    if (swiftPackageProject != null) {
      openWorkspace(swiftPackageProject)
    }
    else {
      closeWorkspaceIfNeeded()
    }

  private fun openWorkspace(newSwiftPackageProject: SwiftPackageProject): Boolean {
    // Evaluated before the field below is assigned, so the SDK ids it compares come from the
    // project previously held by the field.
    val initializingWithNewProject = shouldImportProject(newSwiftPackageProject)
    swiftPackageProject = newSwiftPackageProject

    // Listeners are set up even when the directory check below fails, so VFS and build events are
    // handled from here on.
    setUpListenersIfNeeded()

    val packageProjectPath = newSwiftPackageProject.projectDir.path
    val packageProjectDir = File(packageProjectPath)
    // A missing or non-directory path stops here without linking, but the new project stays
    // assigned.
    if (!packageProjectDir.isDirectory) {
      LOG.info("Failed to initialise external project $packageProjectDir")
      return initializingWithNewProject
    }
    // initialize runs only on a workspace that is not yet initialized; failure leaves it unlinked.
    if (!isInitialized() && !initialize(packageProjectDir)) {
      LOG.warn("Failed to initialise swift package workspace, with package project at $packageProjectDir")
      return initializingWithNewProject
    }

    // With no linked SPM project in the external-system settings, a default settings object for
    // this path is linked; an already linked project is only marked dirty, and only when an import
    // was judged necessary.
    if (shouldLinkExternalSystem()) {
      val settings = SwiftPackageManagerProjectSettings.createDefault().also { it.externalProjectPath = packageProjectPath }
      linkExternalProject(settings)
    }
    else if (initializingWithNewProject) {
      markProjectDirty()
    }
    return initializingWithNewProject
  }

  private fun shouldImportProject(newSwiftPackageProject: SwiftPackageProject): Boolean {
    // Example: cached hash 42 and new project hash 42 with equal SDK id sets gives false; no
    // cached state, a different hash or any added or removed SDK id gives true.
    val isNewProject = (state == null) || (newSwiftPackageProject.hashCode() != state?.swiftPackageProjectHash)
    val isNewSdkLoaded = loadedSdkIds != state?.loadedSdkIds

    // Be conservative if there is no cache
    val shouldImportProject = isNewProject || isNewSdkLoaded
    return shouldImportProject
  }

  private fun shouldLinkExternalSystem(): Boolean {
    // True only when no SPM project has been linked yet in this IDE project's external-system
    // settings.
    val settings = ExternalSystemApiUtil.getSettings(project, SwiftPackageManagerConstants.SYSTEM_ID)
    return settings.linkedProjectsSettings.isEmpty()
  }

  override fun projectOpened() {
    // When the project was opened through the package open processor, the workspace is linked to
    // the manifest's parent directory.
    val manifest = SwiftPackageManagerProjectOpenProcessor.getProjectFileIfOpened(myProject)
    if (manifest != null) {
      linkWithProject(manifest.toNioPath().parent)
    }

    if (isLinked() && !isDependentWorkspace) {
      // Creating the standalone project is queued on the EDT inside a write action, so it runs
      // after this method has returned; a null result from create leaves the workspace unchanged.
      ApplicationManager.getApplication().invokeLater {
        ApplicationManager.getApplication().runWriteAction(Runnable {
          val file = projectPath.toFile()

          StandaloneSwiftPackageProject.create(file, project)?.let {
            updateSwiftPackageProject(it)
          }
        })
      }
    }

    // Because the block above is queued, this check sees only a project assigned before this call.
    if (hasSwiftPackageProject()) {
      super.projectOpened()
    }
  }

  /**
   * Links the given package root and then runs the same opening sequence as a normal project open.
   */
  fun linkAndLoad(packageRootDir: Path) {
    linkWithProject(packageRootDir)
    projectOpened()
  }

  override fun load(projectOpening: Boolean): Boolean {
    // Without a package project nothing is loaded and the base loader is not consulted.
    return hasSwiftPackageProject() && super.load(projectOpening)
  }

  /**
   * All arguments are ignored; each call returns a new SPM tool environment.
   */
  override fun createEnvironment(project: Project?,
                                 toolchainNameOrNullForDefault: String?,
                                 problems: EnvironmentProblems,
                                 checkIfFunctional: Boolean,
                                 onMissingToolchain: Runnable?): CidrToolEnvironment =
    SwiftPackageManagerToolEnvironment()

  override fun scheduleReload() {
    // Does not reload directly: marking the directory dirty lets the external projects watcher
    // schedule the refresh.
    markProjectDirty()
  }

  override fun shouldReportMessages(): Boolean = false

  fun isSwiftPackageConfiguration(configuration: OCResolveConfiguration): Boolean {
    // Configurations whose unique id does not parse to a target id are never SPM ones.
    val id = SwiftPackageManagerResolveConfigurationHelper.targetId(configuration.uniqueId)
             ?: return false

    val target = state?.targets?.get(id)
    // Manifest ids are accepted even when no state is loaded, whereas ordinary targets must appear
    // in the imported targets map.
    return target != null || id.isManifest
  }

  fun isSwiftPackageManifestConfiguration(configuration: OCResolveConfiguration): Boolean {
    val id = SwiftPackageManagerResolveConfigurationHelper.targetId(configuration.uniqueId)
             ?: return false

    return id.isManifest
  }


  fun isManifest(file: File): Boolean =
    state?.manifests?.containsValue(file) ?: false

  fun isManifest(file: VirtualFile): Boolean =
    isManifest(VfsUtil.virtualToIoFile(file))

  fun isMainManifest(file: VirtualFile): Boolean {
    val state = state ?: return false

    // Example: main packages named A and B with manifests {A: a/Package.swift, C: c/Package.swift}
    // gives {a/Package.swift}; only that file counts as a main manifest.
    val mainPackageNames = state.packageMainManifests.mapTo(hashSetOf()) { it.name }
    val mainPackageFiles = state.manifests.entries.mapNotNullTo(hashSetOf()) {
      if (mainPackageNames.contains(it.key)) it.value else null
    }

    return mainPackageFiles.contains(VfsUtil.virtualToIoFile(file))
  }

  fun isPlugin(targetId: SwiftPackageManagerTargetId): Boolean =
    state?.targets?.get(targetId)?.targetInfo?.isPlugin ?: false

  fun isPlugin(configuration: OCResolveConfiguration): Boolean {
    val id = SwiftPackageManagerResolveConfigurationHelper.targetId(configuration)
             ?: return false

    return isPlugin(id)
  }

  private fun setUpListenersIfNeeded() {
    // Idempotent: connection stays non-null until closeWorkspaceIfNeeded clears it.
    if (connection != null) {
      return
    }

    // Connected with this workspace as parent disposable, so it is also released when the
    // workspace is disposed.
    val newConnection = project.messageBus.connect(this)
    newConnection.subscribe(VirtualFileManager.VFS_CHANGES, SourceDirectoriesListener())
    newConnection.subscribe(RunManagerListener.TOPIC, SwiftPackageManagerRunConfigurationModificationListener())
    newConnection.subscribe(CidrBuildListener.TOPIC, object : CidrBuildListener {
      override fun afterFinished(buildEvent: CidrBuildEvent, result: CidrBuildResult) {
        // Each finished build submits a write action through TransactionGuard instead of running
        // it inline in the listener.
        TransactionGuard.submitTransaction(project, Runnable {
          runWriteAction(SwiftPackageManagerWriteAfterFinished(this@SwiftPackageManagerWorkspace))
        })
      }
    })
    newConnection.subscribe(ExternalWorkspaceListener.TOPIC, object : ExternalWorkspaceListener {
      // No check is made of which workspace finished, so an update of any external workspace bumps
      // reloadTracker.
      override fun updateFinished(workspace: ExternalWorkspace) {
        incReloadTracker()
      }
    })

    this.connection = newConnection
  }

  /**
   * Deletions and moves are handled in before, while the file still sits at its old path and its
   * old target can be found; creations, moves, copies and renames are handled in after. A move is
   * therefore removed from its old target and then added to its new one.
   */
  private inner class SourceDirectoriesListener : BulkFileListener {
    private val resolveConfigurationHelper: SwiftPackageManagerResolveConfigurationHelper =
      SwiftPackageManagerResolveConfigurationHelper.getInstance(project)

    override fun before(events: List<VFileEvent>) {
      for (event in events) {
        if (event is VFileDeleteEvent || event is VFileMoveEvent) {
          event.file?.let { beforeFileDeletion(it) }
        }
      }
    }

    override fun after(events: List<VFileEvent>) {
      for (event in events) {
        when (event) {
          is VFileCreateEvent,
          is VFileMoveEvent ->
            fileCreated(event.file)
          is VFileCopyEvent ->
            fileCreated(event.newParent.findChild(event.newChildName))
          is VFilePropertyChangeEvent ->
            propertyChanged(event)
        }
      }
    }

    /**
     * Walks from the file up through its parent directories while still inside its content root,
     * gathering targets that declare each path as a source or as an exclusion. Example:
     * declaredSources[src/A] = [T1] and declaredExcludes[src/A/x.swift] = [T1] leaves no target
     * for src/A/x.swift, so it returns null.
     */
    private fun findTargetId(file: VirtualFile): SwiftPackageManagerTargetId? {
      if (file.extension !in allSourceExtensions || project.isDisposed) {
        return null
      }

      val currentState = state ?: return null

      val rootManager = ProjectRootManager.getInstance(project)

      val contentRoot = rootManager.fileIndex.getContentRootForFile(file)?.let { VfsUtil.virtualToIoFile(it) } ?: return null

      var ioFile: File? = VfsUtil.virtualToIoFile(file)

      val targetSources = mutableSetOf<SwiftPackageManagerTargetId>()
      val targetExclude = mutableSetOf<SwiftPackageManagerTargetId>()
      // isAncestor is non-strict, so the content root itself is also checked; the loop also ends
      // at the filesystem root, where parentFile is null.
      while (ioFile != null && FileUtil.isAncestor(contentRoot, ioFile, false)) {
        currentState.declaredSources[ioFile]?.let { targetSources.addAll(it) }
        currentState.declaredExcludes[ioFile]?.let { targetExclude.addAll(it) }
        ioFile = ioFile.parentFile
      }

      // Both sets keep insertion order, so with several candidates the first one found at the
      // deepest path is returned.
      val possibleTargets = targetSources - targetExclude
      if (possibleTargets.size > 1) {
        LOG.warn("Imported SPM state is invalid: $file is registered in several targets: $possibleTargets")
      }
      return possibleTargets.firstOrNull()
    }

    private fun fileCreated(file: VirtualFile?) {
      updateSourceConfigurations(file, FileCreatedBlock)
    }

    private fun beforeFileDeletion(file: VirtualFile?) {
      updateSourceConfigurations(file, BeforeFileDeletionBlock)
    }

    private fun propertyChanged(event: VFilePropertyChangeEvent) {
      // Only name changes are relevant, and only when the name really differs; the file is then
      // treated as newly created under its new name.
      if (event.propertyName != VirtualFile.PROP_NAME) {
        return
      }
      if (event.oldValue == event.newValue) {
        return
      }
      fileCreated(event.file)
    }

    private fun updateSourceConfigurations(file: VirtualFile?, block: (ModifiableModel, VirtualFile) -> Unit) {
      if (file == null) {
        return
      }

      // Files outside any known target are ignored.
      val id = findTargetId(file) ?: return

      // The configuration list is captured now, and the deferred update works on this snapshot.
      val configurations = resolveConfigurationHelper.getConfigurations(id)
      if (configurations.isEmpty()) {
        LOG.error("Failed to update resolve configuration – not found for $id")
        return
      }

      // In unit tests the update runs synchronously, so assertions see it at once; otherwise it is
      // queued on the pooled alarm with zero delay and runs off the listener's thread.
      if (ApplicationManager.getApplication().isUnitTestMode) {
        doUpdateExternalModule(configurations, file, id, block)
      }
      else {
        updateAlarm.addRequest({ doUpdateExternalModule(configurations, file, id, block) }, 0)
      }
    }

    private fun doUpdateExternalModule(
      configurations: List<ExternalResolveConfiguration>,
      file: VirtualFile,
      targetId: SwiftPackageManagerTargetId,
      block: (ModifiableModel, VirtualFile) -> Unit
    ) {
      // The same block is applied to every resolve configuration of the target.
      for (configuration in configurations) {
        resolveConfigurationHelper.updateExternalModule(file, configuration, targetId, block)
      }
    }
  }

  /**
   * Records the wall-clock time of the latest increment; the synchronized override updates the
   * count and the time together with respect to other increments.
   */
  class TimeAwareModificationTracker : SimpleModificationTracker() {
    @Volatile
    var modificationTime: Long = 0

    @Synchronized
    override fun incModificationCount() {
      super.incModificationCount()

      modificationTime = System.currentTimeMillis()
    }
  }

  /**
   * Exposed as a plain tracker; incReloadTracker casts it back to SimpleModificationTracker, which
   * holds for both branches since the test variant extends it.
   */
  val reloadTracker: ModificationTracker =
    if (ApplicationManager.getApplication().isUnitTestMode)
      TimeAwareModificationTracker()
    else
      SimpleModificationTracker()

  // time and cause of the last failed reload
  @Volatile
  @get:TestOnly
  var lastReloadError: Pair<Long, Throwable>? = null
    private set

  fun registerReloadError(e: Throwable) {
    // Only the latest failure is kept, together with its timestamp.
    lastReloadError = Pair(System.currentTimeMillis(), e)
  }

  @TestOnly
  val reloadRequestTrackerInTest: SimpleModificationTracker? =
    if (ApplicationManager.getApplication().isUnitTestMode) CompositeModificationTracker(reloadTracker) else null

  val allIncludeDirs: List<File>
    get() = computedState?.allIncludeDirs ?: emptyList()

  /**
   * Bumped by fireIncludeDirsChangedIfNeeded whenever a new state changes the C target include
   * dirs.
   */
  val cTargetsIncludeDirTracker = DefaultModificationTracker()

  /**
   * Tests use modal synchronous mode, so linking and refreshing finish before the call returns;
   * the IDE uses background asynchronous mode.
   */
  private val executionMode = if (ApplicationManager.getApplication().isUnitTestMode)
    ProgressExecutionMode.MODAL_SYNC else  ProgressExecutionMode.IN_BACKGROUND_ASYNC

  /**
   * Indicates if the project were loaded in this IDE run, or
   * state were loaded from cache.
   */
  val wasRefreshed = AtomicBoolean(false)

  private fun incReloadTracker() {
    // The increment always happens on the EDT under default modality, immediately if already
    // there.
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
      (reloadTracker as SimpleModificationTracker).incModificationCount()
    }
  }


  private fun invokeLaterIfInWriteActionOrRun(block: () -> Unit) {
    // Inside a write action the block is deferred with invokeLater; otherwise it runs inline.
    // openWorkspace is reached from the write action in projectOpened, so linking from there is
    // deferred.
    if (ApplicationManager.getApplication().isWriteAccessAllowed()) {
      ApplicationManager.getApplication().invokeLater(block)
    }
    else {
      block()
    }
  }

  private fun closeWorkspaceIfNeeded(): Boolean {
    // Listeners are dropped first so that the teardown below does not trigger them.
    connection = null

    if (isLinked()) {
      unlink()
    }

    if (isInitialized()) {
      unload(false)
    }
    // Returns false when there was nothing to clear, so callers can tell whether anything changed.
    if (state == null && swiftPackageProject == null) {
      return false
    }

    // Assigning null still goes through the state setter, which truncates the cache file and
    // clears the computed state; clearing the project disposes it and resets the resolve-context
    // cache.
    state = null
    swiftPackageProject = null

    updateContentRoots()
    return true
  }

  class SwiftPackageInitProjectActivity : InitProjectActivity {
    override suspend fun run(project: Project) {
      // Runs projectOpened on the EDT with any modality, so it is not held back by an open modal
      // dialog.
      runInEdt(ModalityState.any()) {
        getInstance(project).projectOpened()
      }
    }
  }

  private fun markProjectDirty() {
    reloadRequestTrackerInTest?.incModificationCount()
    // No-op without a package project; the watcher is keyed by the canonical form of the project
    // directory path.
    swiftPackageProject?.projectDir?.path?.let {
      ExternalProjectsManager.getInstance(project).externalProjectsWatcher.markDirty(ExternalSystemApiUtil.toCanonicalPath(it))
    }
  }

  private fun linkExternalProject(settings: SwiftPackageManagerProjectSettings) {
    // On success listeners are ensured; on failure the error is logged and reloadTracker is
    // bumped, just as a finished update would.
    val callback = Consumer<Boolean> {
      if (it) {
        setUpListenersIfNeeded()
      } else {
        LOG.warn("Error while loading SPM project")
        incReloadTracker()
      }
    }
    invokeLaterIfInWriteActionOrRun {
      linkExternalProject(settings, callback)
    }
  }

  private fun linkExternalProject(
    settings: SwiftPackageManagerProjectSettings, callback: Consumer<Boolean>) {

    // An untrusted project is linked in preview mode.
    val isPreview = !project.isTrusted()

    // Usage is logged for every completion, successful or not, before the caller's callback runs.
    val callbackWrapper = Consumer<Boolean> { param ->
      CidrExternalUsageUtil.logProjectLinked(SwiftPackageManagerConstants.SYSTEM_ID, project)
      callback.consume(param)
    }

    ExternalSystemUtil.linkExternalProject(SwiftPackageManagerConstants.SYSTEM_ID, settings, project, callbackWrapper, isPreview, executionMode)
  }

  fun refreshProject(policy: SwiftPackageManagerProjectResolverPolicy? = null) {
    // No-op until a package project is assigned; the policy falls back to the default resolver
    // policy.
    if (swiftPackageProject == null) {
      return
    }

    val importSpec = ImportSpecBuilder(project, SwiftPackageManagerConstants.SYSTEM_ID)
      .projectResolverPolicy(policy ?: SwiftPackageManagerProjectResolverPolicy.default())
      .use(executionMode)
      .build()

    // basePath is asserted non-null, so a project without a base path fails here with an
    // exception.
    ExternalSystemUtil.refreshProject(project.basePath!!, importSpec)
  }

  override fun collectRootsInfo(contentRoot: File?): OCRootsSynchronizer.RootsInfo {
    val info = super.collectRootsInfo(contentRoot)
    // Content roots from the base class are replaced with the package roots.
    info.contentRoots.clear()
    info.contentRoots.addAll(swiftPackageRoots)

    val state = state ?: return info
    // Only local targets that have a recorded source root contribute explicit source folders;
    // without state the info holds the package roots alone.
    info.explicitSourceFolders.addAll(state.localTargetIds.mapNotNull {
      state.targetSourceRoots[it]
    })

    swiftPackageProject?.collectRootsInfo(info)

    return info
  }

  /**
   * Captures what shouldImportProject compares on the next open; with no project the hash is 0 and
   * the SDK set is empty.
   */
  fun createState(): State = State((swiftPackageProject?.hashCode() ?: 0), loadedSdkIds)

  private val loadedSdkIds: Set<String>
    get() = Collections.synchronizedSet((swiftPackageProject?.loadedAppleSdks ?: emptyList()).mapTo(hashSetOf()) { it.uniqueID })

  val buildRoot: File?
    get() = swiftPackageProject?.buildRoot

  fun setUpRunConfigurations() {
    // Must run on the EDT; the state check only logs an assertion and does not stop execution.
    ApplicationManager.getApplication().assertIsDispatchThread()
    LOG.assertTrue(state != null)

    val runManager = RunManager.getInstance(myProject)

    // Only unmodified SPM configurations whose build target no longer resolves are removed; edited
    // ones are kept.
    val obsolete = runManager.allSettings.filter {
      with (it.configuration) {
        this is SwiftPackageManagerRunConfigurationBase && !isModified && buildTarget == null
      }
    }

    obsolete.forEach {
      runManager.removeConfiguration(it)
    }

    for (projectDir in swiftPackageRoots) {
      val mainManifest = SwiftPackageManifest.find(projectDir)
      if (mainManifest == null) {
        LOG.warn("package manifest not found in $projectDir")
        continue
      }

      // Targets are matched to the root's main manifest by file path, so targets from dependency
      // packages get no configurations.
      val mainTargets = state!!.targets.values.filter { FileUtil.filesEqual(it.manifest, mainManifest) }
      val configs = mainTargets
        .filter { it.isExecutable || it.isLibrary }
        .map { createExecutableConfiguration(it) } +
                    mainTargets
                      .filter { it.isTest }
                      .map { createTestConfiguration(it) }
      for (config in configs) {
        // A configuration is added only when none with the same name exists, so existing
        // configurations, including user-edited ones, are never overwritten.
        if (runManager.findConfigurationByName(config.name) == null) {
          runManager.addConfiguration(config)
        }
      }
    }

    // Selects the first configuration only when nothing is selected yet.
    if (runManager.selectedConfiguration == null) {
      runManager.selectedConfiguration = runManager.allSettings.firstOrNull()
    }
  }

  private fun createExecutableConfiguration(target: SwiftPackageManagerBuildTarget): RunnerAndConfigurationSettings {
    val factory = SwiftPackageManagerRunConfigurationType.instance.factory

    val runConfig = SwiftPackageManagerRunConfiguration(project, factory, target.name)
    return createConfiguration(target, runConfig, factory)
  }

  private fun createTestConfiguration(target: SwiftPackageManagerBuildTarget): RunnerAndConfigurationSettings {
    val factory = SwiftPackageManagerTestRunConfigurationType.instance.factory

    val runConfig = SwiftPackageManagerTestRunConfiguration(project, factory, target.name)
    return createConfiguration(target, runConfig, factory)
  }

  private fun createConfiguration(
    target: SwiftPackageManagerBuildTarget,
    runConfig: SwiftPackageManagerRunConfigurationBase,
    factory: ConfigurationFactory
  ): RunnerAndConfigurationSettings {
    // Links the run configuration to this project, the target name and the configuration's own
    // name.
    val data = BuildTargetAndConfigurationData(project.name, target.name, runConfig.name)
    runConfig.targetAndConfigurationData = data

    // Library targets get build data only; executable and test targets also get executableData
    // naming the target.
    if (!target.isLibrary) {
      runConfig.executableData = ExecutableData(data.target!!)
    }

    return RunManager.getInstance(myProject).createConfiguration(runConfig, factory)
  }

  @NlsSafe
  fun getPackageName(packageDir: File): String? = computedState?.packageDirToPackageName?.get(packageDir)

  fun getDirectTargetDependencies(targetId: SwiftPackageManagerTargetId): List<SwiftPackageManagerTargetId> {
    return computedState?.dependenciesGraph?.getDirectDependencies(targetId) ?: emptyList()
  }

  /**
   * Module maps from system targets come first, then C target module maps, concatenated lazily.
   */
  val allModuleMapFiles: Sequence<File>
    get() = (moduleMapFilesFromSystemTargets.asSequence() + moduleMapFilesFromCTargets.asSequence())

  private val moduleMapFilesFromSystemTargets: List<File>
    get() {
      return computedState?.moduleMapFilesFromSystemTargets ?: emptyList()
    }

  val moduleMapFilesFromCTargets: Collection<File>
    get() {
      return state?.cTargetsModuleMaps?.values ?: emptyList()
    }

  private val cachePath: Path
    get() = project.getProjectCachePath(cacheRoot)

  fun findExternalModule(): Pair<ModuleData, ExternalModule?>? = ExternalWorkspace.findExternalModules(project).find {
    // Returns the first external module whose data is owned by the SPM system id, or null.
    it.first.owner == SwiftPackageManagerConstants.SYSTEM_ID
  }

  override fun initializeAndStart(): Boolean {
    val invalidator = SwiftPackageManagerWorkspaceCacheInvalidator.getInstance()
    // Invalidated caches are deleted and the state dropped before the base initialization runs.
    if (invalidator.isInvalidated()) {
      invalidator.deleteCaches()
      state = null
    }

    val didInitialize = super.initializeAndStart()
    // With no cached state after a successful initialization, one refresh is queued for when the
    // external projects manager is ready.
    if (didInitialize && state == null) {
      ExternalProjectsManager.getInstance(project).runWhenInitialized {
        refreshProject()
      }
    }

    return didInitialize
  }

  /**
   * Setter order: the cache is written first, then the derived state is rebuilt; the field is
   * assigned last so the include-dir comparison still sees the old value.
   */
  var state: State? = null
    set(value) {
      saveState(value)

      // ComputedState is built eagerly on every non-null assignment; null clears it.
      computedState = value?.let(::ComputedState)

      fireIncludeDirsChangedIfNeeded(field, value)
      field = value
    }

  private var computedState: ComputedState? = null

  private fun saveState(state: State?) {
    // The cache file is always opened for writing, so assigning null leaves an empty file; an
    // IOException here propagates to whoever assigned state.
    cachePath.outputStream()
      .buffered()
      .let(::ObjectOutputStream)
      .use {
        state?.save(it)
      }
  }

  override fun loadState(element: Element) {
    super.loadState(element)

    // An already initialized workspace keeps its in-memory state rather than reloading from disk.
    if (isInitialized()) {
      // keep the state of an already initialized workspace
      return
    }

    var exception: Exception? = null
    try {
      cachePath.inputStream()
        .buffered()
        .let(::ObjectInputStream)
        .use {
          // A version mismatch yields null, which then drives a refresh in initializeAndStart.
          state = State.load(it)
        }
    }
    catch (e: IOException) {
      exception = e
    }
    catch (e: ClassNotFoundException) {
      exception = e
    }
    catch (e: InvalidClassException) {
      exception = e
    }
    // IO, missing-class and incompatible-class failures are only logged; the state is left as it
    // was.
    if (exception != null) {
      LOG.info("Failed to load SwiftPM state from cache, will refresh the project", exception)
    }
  }

  private fun fireIncludeDirsChangedIfNeeded(oldState: State?, newState: State?) {
    // Map equality decides the change; for example a null old state against a new empty map counts
    // as a change and bumps the tracker.
    if (oldState?.cTargetsIncludeDirs != newState?.cTargetsIncludeDirs) {
      cTargetsIncludeDirTracker.incModificationCount()
    }
  }

  fun isFileFromSwiftPackage(file: VirtualFile?): Boolean {
    if (file == null) return false
    // Non-strict ancestry, so a package root itself also counts as belonging to the package.
    return swiftPackageRoots.any { FileUtil.isAncestor(it, VfsUtil.virtualToIoFile(file), false) }
  }

  fun isSwiftPackageRoot(file: File) = swiftPackageRoots.contains(file)

  fun getTargetIncludeDirs(targetId: SwiftPackageManagerTargetId): List<File> {
    // Include dirs are collected transitively through the target dependency graph.
    return computedState?.dependenciesGraph?.getAllTransitiveIncludeDirs(targetId) ?: emptyList()
  }

  fun findTargetIdForFile(file: VirtualFile): SwiftPackageManagerTargetId? {
    val workspace = OCWorkspace.getInstance(project)
    // The first configuration whose id parses wins; later configurations for the same file are
    // ignored.
    for (configuration in workspace.getConfigurationsForFile(file)) {
      val targetId = SwiftPackageManagerResolveConfigurationHelper.targetId(configuration) ?: continue
      return targetId
    }
    return null
  }

  fun getCompilerFlagsForTarget(targetId: SwiftPackageManagerTargetId,
                                sdk: AppleSdkBase,
                                languageKind: OCLanguageKind,
                                buildConfiguration: String): List<String> {
    // Empty when no state is loaded or the cache has no flags for this combination.
    return computedState?.buildSettingsCache?.getCompilerFlags(languageKind, sdk, targetId, buildConfiguration) ?: emptyList()
  }

  /**
   * Read-only lookups derived from one State; a new instance replaces it on each state assignment.
   */
  private class ComputedState(state: State) {
    /**
     * If two manifests share a parent directory, the later entry overwrites the earlier one.
     */
    val packageDirToPackageName = state.manifests.entries.associate {
      it.value.parentFile to it.key
    }

    /**
     * Packages without a main manifest are skipped. Targets are looked up by name across all
     * targets, so when several match, the map's iteration order decides which one is used.
     */
    val targetsByLocalPackage: List<Pair<Package, List<SwiftPackageManagerBuildTarget>>> =
      state.packageTargets.mapNotNull { (packageName, targetNames) ->
        val packageManifest = state.packageMainManifests.find { it.name == packageName }
                              ?: return@mapNotNull null

        val targets = targetNames.mapNotNull { targetName ->
          state.targets.filter { it.key.targetName == targetName }.values.firstOrNull()
        }

        packageManifest to targets
      }

    /**
     * Computed on first use from the grouped list.
     */
    val targetsFromLocalPackages: List<SwiftPackageManagerBuildTarget> by lazy {
      targetsByLocalPackage.flatMap { it.second }
    }

    /**
     * Include dirs shared by several C targets appear once.
     */
    val allIncludeDirs: List<File> = state.cTargetsIncludeDirs.values.asSequence()
      .flatten()
      .distinct()
      .toList()

    val moduleMapFilesFromSystemTargets: List<File> =
      state.systemTargetsIds.map { targetId -> File(state.targetSourceRoots[targetId], "module.modulemap") }

    val dependenciesGraph: SwiftPackageTargetDependencyGraph =
      SwiftPackageTargetDependencyGraph.create(state)

    val buildSettingsCache = SwiftPackageTargetCompilerArgumentsCache(state)
  }

  /**
   * Serializable snapshot of an import, held in memory and written to the cache file; the
   * constructor values are what shouldImportProject compares, while the mutable collections are
   * filled by the importer.
   */
  class State(
    val swiftPackageProjectHash: Int,
    val loadedSdkIds: Set<String>
  ) : Serializable {
    val mainManifest: Package
      get() = packageMainManifests.single()

    var name: String? = null

    var manifests: MutableMap<String, File> = ConcurrentHashMap()

    var targetSourceRoots: Map<SwiftPackageManagerTargetId, File> = ConcurrentHashMap()

    var declaredSources: MutableMap<File, MutableList<SwiftPackageManagerTargetId>> = ConcurrentHashMap()
    var declaredExcludes: MutableMap<File, MutableList<SwiftPackageManagerTargetId>> = ConcurrentHashMap()
    var packageTargets: Map<String, Set<String>> = ConcurrentHashMap()
    var packageProducts: Map<String, String> = ConcurrentHashMap()

    var targets: Map<SwiftPackageManagerTargetId, SwiftPackageManagerBuildTarget> = ConcurrentHashMap()
    var products: Map<String, List<String>> = ConcurrentHashMap()

    var cTargetsHeaders: MutableMap<SwiftPackageManagerTargetId, List<File>> = ConcurrentHashMap()
    var cTargetsModuleMaps: MutableMap<String, File> = ConcurrentHashMap()
    var cTargetsIncludeDirs: MutableMap<SwiftPackageManagerTargetId, MutableList<File>> = ConcurrentHashMap()
    var localTargetIds: Set<SwiftPackageManagerTargetId> = Collections.newSetFromMap(ConcurrentHashMap())
    var systemTargetsIds: MutableSet<SwiftPackageManagerTargetId> = Collections.newSetFromMap(ConcurrentHashMap())
    var systemTargetsProviders: MutableMap<SwiftPackageManagerTargetId, List<SystemPackageProvider>> = ConcurrentHashMap()
    var packageMainManifests: MutableList<Package> = CopyOnWriteArrayList()
    var targetToBuildSettings: MutableMap<SwiftPackageManagerTargetId, BuildSettings> = ConcurrentHashMap()

    fun save(stream: ObjectOutputStream) {
      //todo once structure / model / customs change, increase this value, so that the cache will be broken
      stream.writeInt(SERIALIZATION_VERSION)
      // The version int precedes the object, so load can reject an incompatible cache before
      // deserializing.
      stream.writeObject(this)
    }

    companion object {
      const val SERIALIZATION_VERSION = 1013

      fun load(stream: ObjectInputStream): State? {
        // A version mismatch returns null without reading the object; a payload that is not a
        // State also yields null.
        if (stream.readInt() != SERIALIZATION_VERSION) {
          return null
        }
        return stream.readObject() as? State
      }
    }

    /**
     * Compiler flags attached to an optional platform list and an optional build configuration;
     * Serializable because they are stored inside State.
     */
    data class ConditionalBuildSettings(val platformId: List<String>?, val buildConfiguration: String?, val flags: List<String>) : Serializable
    /**
     * Keeps C and Swift target settings apart for the same target.
     */
    data class BuildSettings(val cTargetBuildSettings: List<ConditionalBuildSettings>, val swiftTargetBuildSettings: List<ConditionalBuildSettings>): Serializable
  }
}
