/*
 * Resolves where the Swift symbol at a text offset is declared, by asking SourceKit for cursor
 * information and turning module-level results into virtual files built from generated module
 * interfaces. getLocations keys each call by file and offset and routes it through a small
 * synchronized state machine of Idle, Running and Cached. The first caller for a key runs the
 * request, a concurrent caller for the same key waits on the shared future, and a later call for
 * the same key after success reads the cached list. Every interface editor opened along the way is
 * closed again before the request returns. A static counter of running requests lets other code
 * wait until none are in flight.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.util.NullableComputable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.FutureResult
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SourcekitModuleId
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFile
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContent
import com.jetbrains.swift.sourcekitd.SourceKitDeclarationLocation
import com.jetbrains.swift.sourcekitd.SourceKitKey
import com.jetbrains.swift.sourcekitd.SourceKitOffset
import com.jetbrains.swift.sourcekitd.SourceKitRequestExecutor
import com.jetbrains.swift.sourcekitd.SourceKitTextParameters
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitWrapperFacade
import org.jetbrains.annotations.TestOnly
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class SourceKitDeclarationLocationHandler(private val wrapperFacade: SourceKitWrapperFacade) : SourceKitHighPriorityRequestsRunner {
  companion object {
    private val LOG: Logger = Logger.getInstance(SourceKitDeclarationLocationHandler::class.java)
    /**
     * Shared by every instance, so ensureHighPriorityRequestsAreNotRunning waits for requests from
     * any handler, not just this one.
     */
    private val runningRequestsCount: AtomicInteger = AtomicInteger(0)
    
    /**
     * Volatile so that a flag set by a test thread is seen by the thread that calls getLocations.
     */
    @Volatile
    private var shouldIgnoreCacheInTest = false
    @Volatile
    private var shouldThrowInTest = false
    
    @TestOnly
    fun setShouldIgnoreCacheInTest(ignore: Boolean) {
      shouldIgnoreCacheInTest = ignore
    }

    @TestOnly
    fun setShouldThrowInTest(shouldThrow: Boolean) {
      shouldThrowInTest = shouldThrow
    }
  }
  
  /**
   * Replaced wholesale by State transitions, never mutated in place; a finished request changes it
   * only if it is still the current Running request.
   */
  private var state: State = State.Idle

  /**
   * Returns the state it just stored, so the caller decides on a consistent snapshot rather than
   * re-reading a field another thread may have changed.
   */
  @Synchronized
  private fun updateStateLocationRequested(sessionId: SourceKitRequestSessionId, newRequestId: UUID): State {
    state = state.locationRequested(sessionId, newRequestId)
    return state
  }
  
  /**
   * A null list means failure or cancellation, which sends the matching Running state back to
   * Idle; a non-null list caches it.
   */
  @Synchronized
  private fun updateStateRequestFinished(requestId: UUID, locations: List<SourceKitDeclarationLocation.FileInfo>?) {
    state = when (locations) {
      null -> state.requestFinished(requestId)
      else -> state.requestSucceeded(requestId, locations)
    }
  }
  
  @Synchronized
  private fun resetState() {
    state = State.Idle
  }

  /**
   * Returns the cached list, the result of a freshly run request, or the result of a request
   * already running for the same file and offset, which this call blocks on.
   */
  fun getLocations(argsList: List<String>,
                   configuration: OCResolveConfiguration?,
                   textParameters: SourceKitTextParameters,
                   chooser: (List<SourceKitDeclarationLocation>) -> List<SourceKitDeclarationLocation>): List<SourceKitDeclarationLocation.FileInfo>? {
    // Lets tests assert that SourceKit is never reached, failing fast before any state changes.
    if (ApplicationManager.getApplication().isUnitTestMode && shouldThrowInTest) {
      throw SourceKitException(0, "This is an emulated exception. Probably, SourceKit was not expected to be used in this case")
    }
    
    val sessionId = SourceKitRequestSessionId(textParameters.file, textParameters.offset)
    
    logDebug(message = "Location asked", sessionId = sessionId)

    // Dropping to Idle makes the next transition start a fresh initial Running request even when a
    // Cached state for this key exists.
    if (ApplicationManager.getApplication().isUnitTestMode && shouldIgnoreCacheInTest) {
      resetState()
    }
    
    // A new UUID is drawn on each call but is kept only when a new Running state is created;
    // joining an existing run keeps that run's request id.
    val newState = updateStateLocationRequested(sessionId, UUID.randomUUID())

    return when (newState) {
      is State.Idle -> {
        logWarn(message = "Illegal idle state", sessionId = sessionId)
        null
      }
      is State.Cached -> {
        logDebug(message = "Received location from cache", sessionId = sessionId, locations = newState.locations)
        newState.locations
      }
      is State.Running -> {
        // Only the caller that created the Running state executes the request; for example, a
        // second call for the same file and offset receives a non-initial copy holding the same
        // future.
        if (newState.isInitial) {
          executeRequest(runningState = newState, argsList, configuration, textParameters, chooser)
        } else {
          // The wait honours cancellation, so a cancelled waiter gives up without touching the
          // state that belongs to the executing caller.
          logDebug(message = "Will await for location", sessionId = sessionId)
          SourceKitRequestExecutor.getInstance().waitFor(newState.futureResult, checkCancellation = true)
            .also { logDebug(message = "Did receive location after awaiting", sessionId = sessionId, locations = it) }
        }
      }
    }
  }

  /**
   * Failures of the SourceKit call itself become a null result, while cancellation and other
   * errors raised while waiting are rethrown; in each case the state is released first so the key
   * can be requested again.
   */
  private fun executeRequest(runningState: State.Running,
                             argsList: List<String>,
                             configuration: OCResolveConfiguration?,
                             textParameters: SourceKitTextParameters, 
                             chooser: (List<SourceKitDeclarationLocation>) -> List<SourceKitDeclarationLocation>): List<SourceKitDeclarationLocation.FileInfo>? {
    val sessionId = runningState.sessionId
    logDebug(message = "Will request for location", sessionId = sessionId)

    // Counted before submission and decremented in finally, so the count stays balanced whether
    // the request returns, fails or is cancelled.
    runningRequestsCount.incrementAndGet()
    return try {
      SourceKitRequestExecutor.getInstance().executeRequest(runningState.futureResult) {
        // Each Throwable from the request body is caught here and reported as null, so the shared
        // future is handed a value rather than an exception.
        try {
          requestDeclarationLocation(argsList, configuration, textParameters, chooser).also {
            logDebug(message = "Request finished", sessionId = sessionId)
            updateStateRequestFinished(runningState.requestId, locations = it)
          }
        } catch (t: Throwable) {
          logWarn(message = "Request execution exception", sessionId = sessionId, throwable = t)
          updateStateRequestFinished(runningState.requestId, locations = null)
          null
        }
      }
    } catch (canceled: ProcessCanceledException) {
      logDebug(message = "Request cancelled", sessionId = runningState.sessionId)
      updateStateRequestFinished(runningState.requestId, locations = null)
      throw canceled
    } catch (t: Throwable) {
      logWarn(message = "Request waiting exception", sessionId = runningState.sessionId, throwable = t)
      updateStateRequestFinished(runningState.requestId, locations = null)
      throw t
    } finally {
      runningRequestsCount.decrementAndGet()
    }
  }

  /**
   * Blocks until the shared counter reaches zero, still checking for cancellation of the waiting
   * thread.
   */
  override fun ensureHighPriorityRequestsAreNotRunning() {
    ProgressIndicatorUtils.awaitWithCheckCanceled { runningRequestsCount.get() == 0 }
  }

  /**
   * A module file is not queried directly: its interface is opened under a temporary id and
   * queried at the same offset in the generated text, and the editor is closed afterwards.
   */
  private fun requestDeclarationLocation(argsList: List<String>,
                                         configuration: OCResolveConfiguration?,
                                         textParameters: SourceKitTextParameters,
                                         chooser: (List<SourceKitDeclarationLocation>) -> List<SourceKitDeclarationLocation>): List<SourceKitDeclarationLocation.FileInfo>? =
    when (val file = textParameters.file) {
      is SourceKitSwiftModuleFile -> {
        // A module file with stripped comments yields no lookup at all.
        if (file.strippedComments) {
          null
        } else {
          openInterfaceAndApply(OpenInterfaceParams(file.moduleName, file.groupName, argsList)) {
            val swiftInterfaceFile = SourceKitSwiftInterfaceFile(it.fileId, file)
            val newTextParameters = SourceKitTextParameters(file = swiftInterfaceFile, sourceText = it.moduleText, offset = textParameters.offset)
            requestDeclarationLocationsFromOpenedFile(argsList, configuration, newTextParameters, chooser)
          }
        }
      }
      else -> {
        requestDeclarationLocationsFromOpenedFile(argsList, configuration, textParameters, chooser)
      }
    }

  /**
   * Nulls from cursor info, a reported internal diagnostic or a failed parse all end the lookup
   * with null before any interface is opened.
   */
  internal fun requestDeclarationLocationsFromOpenedFile(argsList: List<String>,
                                                         configuration: OCResolveConfiguration?,
                                                         textParameters: SourceKitTextParameters, 
                                                         chooser: (List<SourceKitDeclarationLocation>) -> List<SourceKitDeclarationLocation>): List<SourceKitDeclarationLocation.FileInfo>? {
    val dict = wrapperFacade.getCursorInfo(textParameters.file.fileId, textParameters.sourceText.toString(), textParameters.offset, argsList)
               ?: return null
    // A response carrying an internal diagnostic is treated as having no answer.
    if (SourceKitKey.KEY_INTERNAL_DIAGNOSTIC.getSafe(dict) != null) {
      return null
    }
    // When the query ran against an opened interface, parsing is given that interface so results
    // can be tied to it.
    val parentFile = textParameters.file as? SourceKitSwiftInterfaceFile
    val allLocations = SourceKitDeclarationLocation.parse(dict, parentFile) ?: return null

    // Both are owned by this call: the map lets several module locations in one response reuse a
    // single opened interface, and the list records every editor that must be closed.
    val openedSwiftInterfaces = LinkedHashMap<OpenInterfaceParams, SourceKitSwiftInterfaceFile>()
    val openedFileIds = ArrayList<String>()
    try {
      // The chooser filters or reorders the parsed locations before any interface is opened, so
      // rejected module locations cost no SourceKit calls; module locations that cannot be
      // resolved are dropped by mapNotNull.
      val locations = chooser(allLocations)
      return locations.mapNotNull { location ->
        when (location) {
          is SourceKitDeclarationLocation.FileInfo -> location
          is SourceKitDeclarationLocation.ModuleInfo -> {
            getUsrLocationFromModule(argsList, configuration, location, openedSwiftInterfaces, openedFileIds)
          }
        }
      }
    } finally {
      // Runs even if the chooser or a resolution step throws, so no interface editor opened here
      // stays open.
      closeAll(openedFileIds)
    }
  }

  private fun getUsrLocationFromModule(argsList: List<String>,
                                       configuration: OCResolveConfiguration?,
                                       info: SourceKitDeclarationLocation.ModuleInfo,
                                       openedSwiftInterfaces: MutableMap<OpenInterfaceParams, SourceKitSwiftInterfaceFile>,
                                       openedFileIds: MutableList<String>): SourceKitDeclarationLocation.FileInfo? {
    // A configuration is needed to build the module id, so without one a module location cannot be
    // turned into a file.
    if (configuration == null) return null

    // Reuse an interface that is already open: either the one attached to the location
    // or one opened earlier for the same module, group and arguments
    val params = OpenInterfaceParams(info.moduleName, info.groupName, argsList)
    val openedSwiftInterface = info.openedSwiftInterfaceFile ?: openedSwiftInterfaces[params]
    val existingModuleFile = openedSwiftInterface?.moduleFile
    // The reused interface must match both module and group; for example, an interface for module
    // Foo with group A is not reused for Foo with group B, and a new one is opened.
    return if (existingModuleFile == null
               || existingModuleFile.groupName != info.groupName
               || existingModuleFile.moduleName != info.moduleName) {
      val result = openInterface(OpenInterfaceParams(info.moduleName, info.groupName, argsList)) ?: return null
      // Recorded at once so the editor is closed even when the USR lookup or file creation below
      // returns null.
      openedFileIds.add(result.fileId)
      // With no USR the location is kept without an offset; with a USR that cannot be found, the
      // whole location is dropped.
      val usrOffset = info.usr?.let {
        getUsrOffset(it, result.fileId) ?: return null
      }
      val moduleFile = createModuleFile(info.moduleName, info.groupName, result.moduleText, configuration)
                       ?: return null
      // Cached under the same key that lookup uses, so a later location in the same module and
      // group takes the reuse branch instead of reopening the interface.
      openedSwiftInterfaces[params] = SourceKitSwiftInterfaceFile(result.fileId, SourceKitSwiftModuleFile(moduleFile, info.moduleName, info.groupName, false)) 
      SourceKitDeclarationLocation.FileInfo(info.kind, moduleFile, usrOffset)
    } else {
      val usrOffset = info.usr?.let { getUsrOffset(it, openedSwiftInterface.fileId) ?: return null }
      SourceKitDeclarationLocation.FileInfo(info.kind, existingModuleFile.file, usrOffset)
    }
  }

  /**
   * Returns null if the USR is not found or the reply carries no offset.
   */
  private fun getUsrOffset(usr: String, fileId: String): SourceKitOffset? {
    val dictionary = wrapperFacade.findUsr(fileId, usr) ?: return null
    val usrOffset = SourceKitKey.KEY_OFFSET.getSafe(dictionary) ?: return null
    return SourceKitOffset(usrOffset)
  }

  private fun createModuleFile(moduleName: QualifiedName,
                               groupName: String?,
                               sourceText: String,
                               configuration: OCResolveConfiguration): VirtualFile? {
    // The module id is built inside a read action.
    val moduleId = ApplicationManager.getApplication().runReadAction(NullableComputable {
      SourcekitModuleId(configuration, moduleName)
    })
    // A null group puts the whole interface text in the module's main text; a named group places
    // it only under that group.
    val moduleContent = when (groupName) {
      null -> SwiftModuleContent.create(text = sourceText)
      else -> SwiftModuleContent.create(text = null, groups = mapOf(groupName to sourceText))
    }
    // Only the first converted file is used; an empty conversion gives null.
    return SwiftLibraryModuleFile.convertToVirtualFiles(moduleId, moduleContent).firstOrNull()
  }

  /**
   * The editor is closed in finally whether the block returns, yields null or throws.
   */
  private fun <T> openInterfaceAndApply(params: OpenInterfaceParams, block: (OpenInterfaceResult) -> T?): T? {
    val result = openInterface(params) ?: return null
    return try {
      block(result)
    } finally {
      wrapperFacade.closeEditor(result.fileId)
    }
  }
  
  /**
   * A random UUID serves as the editor id, so each opening gets its own id, which is the one later
   * closed.
   */
  private fun openInterface(params: OpenInterfaceParams): OpenInterfaceResult? {
    val fileId = UUID.randomUUID().toString()
    return wrapperFacade.openInterface(params.moduleName, fileId, params.groupName, params.argsList)?.let {
      OpenInterfaceResult(fileId, it)
    }
  }

  /**
   * A SourceKitException on one id is logged and the loop goes on, so the remaining editors are
   * still closed.
   */
  private fun closeAll(fileIds: List<String>) {
    fileIds.forEach {
      try {
        wrapperFacade.closeEditor(it)
      } catch (s: SourceKitException) {
        LOG.warn(s)
      }
    }
  }

  private fun logDebug(message: String, sessionId: SourceKitRequestSessionId, locations: List<SourceKitDeclarationLocation>? = null) {
    if (LOG.isDebugEnabled) {
      val locatiopsMsg = locations?.let { " - $it" } ?: ""
      LOG.debug("$message $sessionId$locatiopsMsg")
    }
  }

  /**
   * Warnings are written only when debug logging is enabled for this logger.
   */
  private fun logWarn(message: String, sessionId: SourceKitRequestSessionId, throwable: Throwable? = null) {
    if (LOG.isDebugEnabled) {
      LOG.warn("$message $sessionId", throwable)
    }
  }

  /**
   * Data-class equality makes this a map key: two locations share an opened interface only when
   * module, group and arguments all match.
   */
  private data class OpenInterfaceParams(val moduleName: QualifiedName, val groupName: String?, val argsList: List<String>)

  internal data class OpenInterfaceResult(val fileId: String, val moduleText: String)

  /**
   * Requests for one file and offset share a session id; each started run has its own request id,
   * so a result that arrives after a different key has started leaves the newer state untouched.
   */
  private sealed class State {
    
    abstract fun locationRequested(sessionId: SourceKitRequestSessionId, newRequestId: UUID): State
    
    abstract fun requestSucceeded(requestId: UUID, locations: List<SourceKitDeclarationLocation.FileInfo>): State
    
    abstract fun requestFinished(requestId: UUID): State

    object Idle : State() {
      
      override fun locationRequested(sessionId: SourceKitRequestSessionId, newRequestId: UUID): State {
        return createInitialRunning(sessionId, newRequestId)
      }

      override fun requestSucceeded(requestId: UUID, locations: List<SourceKitDeclarationLocation.FileInfo>): State = this
      
      override fun requestFinished(requestId: UUID): State = this
    }

    class Running(
      val sessionId: SourceKitRequestSessionId,
      val requestId: UUID,
      val futureResult: FutureResult<List<SourceKitDeclarationLocation.FileInfo>?>,
      val isInitial: Boolean
    ) : State() {
      
      /**
       * A repeated request for the same key joins the running one; a request for another key
       * replaces it and leaves the old run unable to change the state when it finishes.
       */
      override fun locationRequested(sessionId: SourceKitRequestSessionId, newRequestId: UUID): State {
        return if (this.sessionId == sessionId) {
          Running(sessionId, requestId, futureResult, isInitial = false)
        } else {
          createInitialRunning(sessionId, newRequestId)
        }
      }

      /**
       * Only the run that is still current may store its result in the cache.
       */
      override fun requestSucceeded(requestId: UUID, locations: List<SourceKitDeclarationLocation.FileInfo>): State {
         return if (this.requestId == requestId) Cached(this.sessionId, locations) else this
      }

      /**
       * A failed current run returns to Idle so the next call retries instead of waiting on a run
       * that produced nothing.
       */
      override fun requestFinished(requestId: UUID): State {
        return if (this.requestId == requestId) Idle else this
      }
    }

    class Cached(
      val sessionId: SourceKitRequestSessionId,
      val locations: List<SourceKitDeclarationLocation.FileInfo>
    ) : State() {
      
      /**
       * A hit returns a new Cached state with the same locations; a different key discards the
       * cache and starts a new initial run.
       */
      override fun locationRequested(sessionId: SourceKitRequestSessionId, newRequestId: UUID): State {
        return if (this.sessionId == sessionId) {
          Cached(sessionId, locations)
        } else {
          createInitialRunning(sessionId, newRequestId)
        }
      }

      override fun requestSucceeded(requestId: UUID, locations: List<SourceKitDeclarationLocation.FileInfo>): State = this
      
      override fun requestFinished(requestId: UUID): State = this
    }

    /**
     * Each new run gets a fresh future for waiters and is marked initial so exactly the caller
     * that created it executes the request.
     */
    protected fun createInitialRunning(sessionId: SourceKitRequestSessionId, 
                              newRequestId: UUID): State = Running(sessionId, newRequestId, FutureResult(), isInitial = true)
  }
}
