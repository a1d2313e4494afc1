package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.DefaultModificationTracker
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.ParameterizedCachedValue
import com.intellij.psi.util.ParameterizedCachedValueProvider
import com.jetbrains.cidr.execution.build.XcodeBuildAction
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.future.asDeferred
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.CompletableFuture

/**
 * The project's prebuild of the Swift highlighting: the Xcode prebuild (the scheme's generated files that SourceKit
 * needs) runs at most once per resolve configuration, one after another per workspace (the cache key), after the
 * build that runs meanwhile, and again once it failed or a header was added. Its highlighting pass (registered by
 * [PrebuildManagerPassFactoryRegistrar], which sets its id) schedules the prebuild of the file's configuration.
 */
class PrebuildManager(private val project: Project) : TextEditorHighlightingPassFactory {
  private var passId = -1

  /** Counts the headers added, copied, moved or renamed in the project's folders: a new header asks for a new prebuild. */
  val newHeaderTracker = DefaultModificationTracker()

  private val caches = HashMap<File?, PrebuildCache>()

  init {
    // Header maps (patched on a header's rename or move) and prebuilds are an Xcode project's only.
    val headerListener = HeaderAddAndRenameListener(project, newHeaderTracker)
    project.messageBus.connect().subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
      override fun after(events: List<VFileEvent>) {
        if (XcodeMetaData.isXcodeProject(project)) headerListener.after(events)
      }
    })
  }

  fun getPassId(): Int = passId

  fun setPassId(id: Int) {
    passId = id
  }

  override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass =
    PrebuildHighlightingPass(file, this, project, editor.document)

  /**
   * The prebuilds of one workspace: the future of each configuration's last prebuild, the last prebuild and build
   * started (each new one waits for them) and the scope they run in.
   */
  class PrebuildCache(project: Project, private val headerTracker: DefaultModificationTracker) {
    val prebuildScope: CoroutineScope = CoroutineScope(SupervisorJob(project.coroutineScope.coroutineContext[Job]))
    var currentPrebuildFuture: Deferred<Boolean>? = null
    var currentBuildFuture: Deferred<Boolean>? = null
    internal val futures = HashMap<OCResolveConfiguration, Deferred<Boolean>?>()
    private var headersCount = headerTracker.modificationCount

    /** Forgets the prebuilds made before a header was added: they must run again. */
    internal fun dropIfHeadersAdded() {
      val count = headerTracker.modificationCount
      if (count != headersCount) {
        headersCount = count
        futures.clear()
      }
    }
  }

  private fun getCache(cacheKey: File?): PrebuildCache =
    synchronized(caches) { caches.getOrPut(cacheKey) { PrebuildCacheFactory(project, this)(cacheKey) } }

  /**
   * Whether [future] stands for a prebuild that need not run again: one still running or done with success. A failed
   * or canceled one counts only when [retryFailed] is off; else [retryMessage] is logged.
   */
  fun checkRun(future: Deferred<Boolean>, retryFailed: Boolean, retryMessage: String): Boolean {
    if (!future.isCompleted) return true
    val succeeded = !future.isCancelled && runCatching { future.getCompleted() }.getOrDefault(false)
    if (succeeded || !retryFailed) return true
    PrebuildService.LOG.debug(retryMessage)
    return false
  }

  /** Runs the prebuild of the info's configuration unless it ran with success (or runs); its result. */
  suspend fun runPrebuildIfNeeded(prebuildInfo: PrebuildInfo): Boolean {
    val cache = getCache(prebuildInfo.cacheKey)
    val future = synchronized(cache) {
      cache.dropIfHeadersAdded()
      cache.futures.compute(prebuildInfo.configuration,
                            RunAndCacheFutureUpdater(this, cache) { PrebuildService.prebuild(prebuildInfo) })!!
    }
    return future.await()
  }

  /** The last prebuild of the info's configuration has ended with success (none runs now). */
  fun lastPrebuildCompletedSuccessfully(prebuildInfo: PrebuildInfo): Boolean {
    val cache = getCache(prebuildInfo.cacheKey)
    val future = synchronized(cache) { cache.futures[prebuildInfo.configuration] } ?: return false
    return future.isCompleted && !future.isCancelled && runCatching { future.getCompleted() }.getOrDefault(false)
  }

  /**
   * A build of [configuration] starts: later prebuilds of its workspace wait for [buildFuture], and a build (not a
   * clean) stands for the configuration's prebuild once it ends (also where a header was added). The result completes when the prebuild running now
   * has ended, so the build waits for it.
   */
  fun yieldToBuildAsync(configuration: OCResolveConfiguration?, buildAction: XcodeBuildAction,
                        buildFuture: CompletableFuture<Boolean>): CompletableFuture<Boolean> {
    val cacheKey = configuration?.let { runReadAction(YieldToBuildCacheKey(it)) }
    val cache = getCache(cacheKey)
    val running = synchronized(cache) {
      val running = cache.currentPrebuildFuture
      cache.currentBuildFuture = buildFuture.asDeferred()
      if (configuration != null && buildAction.isBuild) {
        cache.dropIfHeadersAdded()
        cache.futures.compute(configuration, MarkAsDoneFutureUpdater(this, cache))
      }
      running
    }
    PrebuildService.LOG.debug("Build yields to the running prebuild: ${running != null}")
    return running?.asCompletableFuture() ?: CompletableFuture.completedFuture(true)
  }

  /** The prebuild's information of a configuration of an Xcode project; null where it has none. */
  object PrebuildInfoProvider : ParameterizedCachedValueProvider<PrebuildInfo?, OCResolveConfiguration> {
    override fun compute(configuration: OCResolveConfiguration): CachedValueProvider.Result<PrebuildInfo?> {
      val project = configuration.project
      val info = if (XcodeMetaData.isXcodeProject(project)) PrebuildInfo.create(configuration, false) else null
      val trackers = XcodeProjectTrackers.getInstance(project)
      return CachedValueProvider.Result.create(info, trackers.getProjectsTracker(), trackers.getTargetsTracker(),
                                               trackers.getBuildSettingsTracker())
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PrebuildManager = project.getService(PrebuildManager::class.java)

    @JvmStatic
    val key: Key<ParameterizedCachedValue<PrebuildInfo?, OCResolveConfiguration>> = Key.create("swift.prebuild.info")

    /** The workspace the configuration's prebuild builds (one prebuild of it at a time); null outside an Xcode project. */
    @JvmStatic
    fun getCacheKey(configuration: OCResolveConfiguration): File? {
      val project = configuration.project
      if (!XcodeMetaData.isXcodeProject(project)) return null
      val xcodeMetaData = XcodeMetaData.getInstance(project)
      val workspace = xcodeMetaData.workspaceFile?.xcWorkspaceFile ?: xcodeMetaData.projectOrWorkspaceFile
      return workspace?.let { File(it.path) }
    }

    /** Waits until each job has ended, whatever its result. */
    suspend fun List<Job>.awaitTerminationAll() {
      forEach { it.join() }
    }

    /** Starts [block] at once in the calling thread, up to its first suspension. */
    fun <T> CoroutineScope.undispatchedAsync(block: suspend CoroutineScope.() -> T): Deferred<T> =
      async(start = CoroutineStart.UNDISPATCHED, block = block)

    fun CoroutineScope.undispatchedLaunch(block: suspend CoroutineScope.() -> Unit): Job =
      launch(start = CoroutineStart.UNDISPATCHED, block = block)
  }
}
