/*
 * Coordinates debugging of app extensions on a device: it launches or attaches to the host
 * application, listens for DTX events about XPC services, and opens one debug session per accepted
 * extension process. The behaviour lives in a two-value state enum. Every public call and every
 * synchronized observer callback is forwarded to the current state, which either acts or logs a
 * warning. Entering LISTENING registers the manager as the device observer, and entering
 * NOT_LISTENING unregisters it. Entering either state resets the host pid and the died flag.
 */
package com.jetbrains.cidr.execution.appExtensions

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.AppUIUtil
import com.intellij.util.containers.ConcurrentIntObjectMap
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.AppExtensionDTXEventsObserver
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceException
import com.jetbrains.cidr.execution.deviceSupport.OCDeviceLog
import com.jetbrains.cidr.xcode.xcspec.XcodeExtensionsManagerEx
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.NonNls

/**
 * Subclasses supply doStartExtensionDebugSession and may override the two host-app notification
 * hooks, which do nothing by default.
 */
abstract class ApplicationExtensionsSetupManager(
  private val myDevice: ExtensionsDebuggingHelper,
  protected val myAppExtensionsDebugInfo: AppExtensionsDebugInfo,
  private val myIsAppAlreadyLaunched: Boolean,
  platformFamilyId: String,
  private val myProject: Project,
) : AppExtensionDTXEventsObserver {

  companion object {
    @JvmStatic
    fun isTodayWidgetExtensionType(@NonNls extensionTypeId: String): Boolean {
      // The comparison ignores case, so an id written entirely in upper case also matches.
      return StringUtil.equalsIgnoreCase(extensionTypeId, "com.apple.widget-extension")
    }

    @JvmStatic
    fun isMessagesExtensionType(@NonNls extensionTypeId: String): Boolean {
      return StringUtil.equalsIgnoreCase(extensionTypeId, "com.apple.message-payload-provider")
    }

    @JvmStatic
    fun isIntentsExtensionType(@NonNls extensionTypeId: String): Boolean {
      // This is a prefix test, so any id that begins with this text, in any case, counts.
      return StringUtil.startsWithIgnoreCase(extensionTypeId, "com.apple.intents-")
    }

    /**
     * The result may be null, and it is passed unchanged to the launch and stop calls on the
     * device.
     */
    private fun findPostLaunchActionId(appExtensionsDebugInfo: AppExtensionsDebugInfo, @NonNls platformFamilyId: String): String? {
      val mainExtensionType = appExtensionsDebugInfo.mainExtensionInfo.typeId
      val hostAppBundleId = appExtensionsDebugInfo.hostApplicationInfo.bundleId
      val extensionsManager = XcodeExtensionsManagerEx.getInstance()
      return extensionsManager.getPostLaunchActionId(platformFamilyId, mainExtensionType, hostAppBundleId)
    }
  }

  /**
   * This is computed once, when the object is constructed, and reused for both launching and
   * stopping.
   */
  private val myPostLaunchActionId = findPostLaunchActionId(myAppExtensionsDebugInfo, platformFamilyId)

  /**
   * Assigned only after a launch or attach returns. Every initState clears it, and null means no
   * host is known.
   */
  @Volatile
  private var myHostApplicationPid: Int? = null

  /**
   * Set only by onPidDied for the host pid. closeHostAppSession reads it so that it does not ask
   * to kill a process that is already gone.
   */
  @Volatile
  private var myIsHostApplicationDied = false
  
  /**
   * Written in a block deferred to the UI thread, outside the manager's lock, and read or cleared
   * from synchronized callbacks.
   */
  protected val myExtensionsXpcDebugSessions: ConcurrentIntObjectMap<XDebugSession> = ConcurrentCollectionFactory.createConcurrentIntObjectMap()

  /**
   * Starts as NOT_LISTENING, so setupExtensionsObserving is the only call that acts at first.
   * Every other call only logs.
   */
  private var myCurrentDTXProtocolState = DTXProtocolState.NOT_LISTENING

  private fun changeDTXProtocolState(newState: DTXProtocolState) {
    OCDeviceLog.LOG.debug("Change extension XPC listening DTX protocol state to $newState")
    // Only a real change runs initState. Re-entering the current state therefore neither resets
    // the pid nor re-registers the observer.
    if (newState != myCurrentDTXProtocolState) {
      myCurrentDTXProtocolState = newState
      myCurrentDTXProtocolState.initState(this)
    }
  }

  @Synchronized
  override fun onXpcServiceObserved(bundleId: String, pid: Int, requestedByPID: Int) {
    myCurrentDTXProtocolState.onXpcServiceObserved(this, bundleId, pid, requestedByPID)
  }

  @Synchronized
  override fun onPidDied(pid: Int) {
    val hostAppPid = myHostApplicationPid
    // A pid that is not the host, or any pid while the host is unknown, stops and removes its
    // session if one exists. A host death sets the flag and lets the state react.
    if (hostAppPid == null || pid != hostAppPid) {
      myExtensionsXpcDebugSessions.remove(pid)?.stop()
    }
    else {
      myIsHostApplicationDied = true
      myCurrentDTXProtocolState.onHostAppDied(this)
    }
  }

  @Synchronized
  override fun onOutputReceived(text: String, pid: Int) {
    myCurrentDTXProtocolState.onOutputReceived(this, text, pid)
  }

  @Synchronized
  override fun onInstrumentsServiceDisconnect() {
    myCurrentDTXProtocolState.onInstrumentsServiceDisconnect(this)
  }

  /**
   * Initiate launch of the configuration's main extension's host application and subscribe on DTX extension events.
   * After the host application is launched and XPC services are detected the corresponding XPC services
   * will be attached to through debug sessions.
   */
  @Synchronized
  @Throws(AMDeviceException::class)
  fun setupExtensionsObserving() {
    // In NOT_LISTENING this launches the host. In LISTENING it only logs a warning.
    myCurrentDTXProtocolState.setupExtensionsObserving(this)
  }

  @Throws(ExecutionException::class)
  protected abstract fun doStartExtensionDebugSession(bundleId: String, pid: Int): XDebugSession

  /**
   *  Close host app debug session and its related requester sessions
   */
  @Synchronized
  fun closeHostAppSession() {
    myCurrentDTXProtocolState.closeHostAppSession(this)
  }

  protected open fun notifyHostAppProcessHandlerTextAvailable(text: String) = Unit

  protected open fun notifyHostAppProcessHandlerHostAppDied() = Unit

  /**
   * A request passes when the host pid is unknown, when the bundle is not the main extension, or
   * when the requester matches the debug mode. For example, for the main extension with host pid
   * 500, requestedByPid must equal getRequestedPID(500).
   */
  private fun isRequestedByPidValid(bundleIdString: String, requestedByPid: Int, hostAppPid: Int?): Boolean {
    return hostAppPid == null ||
           bundleIdString != myAppExtensionsDebugInfo.mainExtensionInfo.bundleId ||
           requestedByPid == myAppExtensionsDebugInfo.mainExtensionDebugMode.getRequestedPID(hostAppPid)
  }

  private fun isHostAppIsExistingProcess(): Boolean {
    return myAppExtensionsDebugInfo.hostApplicationInfo.isExistingProcess
  }

  @Suppress("unused")
  fun detachIsDefault(): Boolean = isHostAppIsExistingProcess()

  fun handleExecutionError(@NlsContexts.PopupContent message: String) {
    // The balloon is posted later on the UI thread, and only if the project is still alive.
    AppUIUtil.invokeLaterIfProjectAlive(myProject) {
      ToolWindowManager.getInstance(myProject).notifyByBalloon("Debug", MessageType.ERROR, message, null, null)
    }
  }
  
  internal enum class DTXProtocolState {
    LISTENING {
      override fun initState(manager: ApplicationExtensionsSetupManager) {
        super.initState(manager)
        // super has already cleared the pid, so events that arrive before the launch returns see a
        // null host pid.
        manager.myDevice.setAppExtensionsDTXEventsObserver(manager)
      }

      override fun closeHostAppSession(manager: ApplicationExtensionsSetupManager) {
        manager.myExtensionsXpcDebugSessions.values().forEach { it.stop() }
        manager.myExtensionsXpcDebugSessions.clear()
        // The process is killed only if it has not died and was not attached to as an existing
        // process. Both values are read before the state change, because initState resets them.
        val shouldKillHostApp = !manager.myIsHostApplicationDied && !manager.isHostAppIsExistingProcess()
        val hostApplicationPid = manager.myHostApplicationPid
        try {
          manager.changeDTXProtocolState(NOT_LISTENING)
          if (hostApplicationPid != null) {
            manager.myDevice.stopObservingExtensionsDTXEvents(manager.myAppExtensionsDebugInfo, 
                                                              hostApplicationPid, shouldKillHostApp, manager.myPostLaunchActionId)
          } else {
            OCDeviceLog.LOG.warn("Attempt to stop observing extensions without host app pid detected.")
          }
        }
        catch (e: AMDeviceException) {
          OCDeviceLog.LOG.warn("Failed to stop observing extensions. Error: ${e.localizedMessage}")
        }
      }

      override fun onXpcServiceObserved(manager: ApplicationExtensionsSetupManager, bundleId: String, pid: Int, requestedByPID: Int) {
        val hostAppPid = manager.myHostApplicationPid
        // A null pid is only logged. isRequestedByPidValid then accepts the request whatever
        // requestedByPID is.
        if (hostAppPid == null) {
          OCDeviceLog.LOG.warn("Extension host app pid is null. Please report this use case to JetBrains.")
        }
        if (pid > 0 && manager.isRequestedByPidValid(bundleId, requestedByPID, hostAppPid)) {
          // The session starts later on the UI thread, so until the put runs, output for this pid
          // goes to the host-app hook.
          AppUIUtil.invokeLaterIfProjectAlive(manager.myProject) {
            try {
              val session = manager.doStartExtensionDebugSession(bundleId, pid)
              manager.myExtensionsXpcDebugSessions.put(pid, session)
            }
            catch (e: ExecutionException) {
              manager.handleExecutionError(e.localizedMessage)
            }
          }
        }
        else {
          OCDeviceLog.LOG.warn("Invalid extension XPC request bundleId: $bundleId pid: $pid requestedByPid: $requestedByPID")
        }
      }

      override fun onOutputReceived(manager: ApplicationExtensionsSetupManager, text: String, pid: Int) {
        // Output from a pid with no session, including the host itself, goes to the host-app hook.
        val debugProcessHandler = manager.myExtensionsXpcDebugSessions[pid]?.debugProcess?.processHandler
        if (debugProcessHandler != null) {
          debugProcessHandler.notifyTextAvailable(text, ProcessOutputTypes.STDOUT)
        } else {
          manager.notifyHostAppProcessHandlerTextAvailable(text)
        }
      }

      override fun onHostAppDied(manager: ApplicationExtensionsSetupManager) {
        handleHostAppDiedEvent(manager)
      }

      override fun onInstrumentsServiceDisconnect(manager: ApplicationExtensionsSetupManager) {
        handleHostAppDiedEvent(manager)
      }

      // This re-enters the synchronized closeHostAppSession on the same thread and leaves the
      // state NOT_LISTENING, so later events only log. On a disconnect the died flag is still
      // false, so a kill may be requested.
      private fun handleHostAppDiedEvent(manager: ApplicationExtensionsSetupManager) {
        manager.closeHostAppSession()
        manager.notifyHostAppProcessHandlerHostAppDied()
      }
    },

    NOT_LISTENING {
      override fun initState(manager: ApplicationExtensionsSetupManager) {
        super.initState(manager)
        manager.myDevice.setAppExtensionsDTXEventsObserver(null)
      }

      override fun setupExtensionsObserving(manager: ApplicationExtensionsSetupManager) {
        // The state switches before the launch so that the observer is already registered and
        // catches events raised during startup.
        manager.changeDTXProtocolState(LISTENING)
        try {
          val shouldRestartHostApp = !manager.myIsAppAlreadyLaunched && !manager.myAppExtensionsDebugInfo.hostApplicationInfo.isExistingProcess
          // This blocks the calling thread while it holds the manager's lock, so callbacks from
          // other threads wait until the launch returns.
          runBlocking {
            // The pid is assigned once the launch returns, and a failure reaches the catch below.
            manager.myHostApplicationPid = manager.myDevice.launchOrAttachToHostApplication(manager.myAppExtensionsDebugInfo, shouldRestartHostApp,
                                                                                            manager.myPostLaunchActionId)
          }          
        } catch (e: Throwable) {
          // The current state is LISTENING at this point, so this is a real change: it unregisters
          // the observer and clears the pid before rethrowing.
          manager.changeDTXProtocolState(this)
          throw e
        }
      }
    };

    /**
     * This reset runs on every entry into either state, before the subclass-specific registration
     * step.
     */
    open fun initState(manager: ApplicationExtensionsSetupManager) {
      manager.myIsHostApplicationDied = false
      manager.myHostApplicationPid = null
    }

    @Throws(AMDeviceException::class)
    open fun setupExtensionsObserving(manager: ApplicationExtensionsSetupManager) {
      reportUnexpectedState("setupExtensionsManager")
    }

    open fun closeHostAppSession(manager: ApplicationExtensionsSetupManager) {
      reportUnexpectedState("closeHostAppSession")
    }

    open fun onXpcServiceObserved(manager: ApplicationExtensionsSetupManager, bundleId: String, pid: Int, requestedByPID: Int) {
      reportUnexpectedState("onXpcServiceObserved")
    }

    open fun onOutputReceived(manager: ApplicationExtensionsSetupManager, text: String, pid: Int) {
      reportUnexpectedState("onOutputReceived")
    }

    open fun onHostAppDied(manager: ApplicationExtensionsSetupManager) {
      reportUnexpectedState("onHostAppDied")
    }

    open fun onInstrumentsServiceDisconnect(manager: ApplicationExtensionsSetupManager) {
      reportUnexpectedState("onInstrumentsServiceDisconnect")
    }

    /**
     * Calls that are not valid in the current state are only logged and change nothing.
     */
    private fun reportUnexpectedState(@NonNls errorMessage: String) {
      OCDeviceLog.LOG.warn("Unexpected DTX notification received: $errorMessage for state $this")
    }
  }
}
