/*
 * Starts a helper service executable, finds its XPC listener endpoint through a launchd-registered
 * bridge agent, and opens an NSXPCConnection whose remote proxy receives selector calls.
 * establishConnection runs on a pooled thread under a class-wide lock. It makes sure the bridge
 * agent plist exists and is loaded, starts the service with a fresh UUID, then connects using that
 * UUID. getValue issues a native call that replies through a JNA callback, completing a future the
 * coroutine awaits; callbackHolder keeps every such callback reachable while it is registered.
 * When the service process ends, the proxy and connection are released and, within restartLimit,
 * the whole sequence runs again.
 */
package com.jetbrains.cidr.xcode

import com.google.common.collect.EvictingQueue
import com.google.common.collect.Queues
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key
import com.intellij.ui.mac.foundation.Foundation.NSAutoreleasePool
import com.intellij.ui.mac.foundation.Foundation.cfRelease
import com.intellij.ui.mac.foundation.Foundation.cfRetain
import com.intellij.ui.mac.foundation.Foundation.invoke
import com.intellij.ui.mac.foundation.Foundation.nsString
import com.intellij.ui.mac.foundation.Foundation.toStringViaUTF8
import com.intellij.ui.mac.foundation.ID
import com.jetbrains.cidr.OCPathManager
import com.jetbrains.cidr.ObjCHelper
import com.jetbrains.cidr.ObjCHelper.MyBoolCallback
import com.jetbrains.cidr.ObjCHelper.MyCallback
import com.jetbrains.cidr.ObjCHelper.MyIDCallback
import com.jetbrains.cidr.ObjCHelper.MyIDCallback2
import com.jetbrains.cidr.ObjCHelper.MyIDCallback3
import com.jetbrains.cidr.ObjCHelper.MyLongCallback
import com.jetbrains.cidr.execution.CidrExecUtil
import com.jetbrains.cidr.execution.deviceSupport.OCDeviceLog
import com.jetbrains.cidr.xcode.plist.Plist
import com.jetbrains.cidr.xcode.plist.PlistDriver
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver
import com.sun.jna.Callback
import com.sun.jna.Pointer
import kotlinx.coroutines.future.await
import org.jetbrains.annotations.NonNls
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.Queue
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * enableTracing is called again on every log and invokeService call, so tracing can be switched on
 * or off while the connection is live.
 */
class XPCServiceConnection @JvmOverloads constructor(@NonNls private val servicePath: String,
                                private val delegate: XPCServiceConnectionDelegate,
                                private val restartLimit: Int = 0, // 0 = unlimited
                                private val enableTracing: (() -> Boolean)? = null) {
  private val BRIDGE_SERVICE_PLIST_FILE = OCPathManager.getUserLibrarySubFile("LaunchAgents/com.jetbrains.AppCode.BridgeService.plist")

  @NonNls
  private val BRIDGE_SERVICE_LABEL = "com.jetbrains.AppCode.BridgeService"

  /**
   * Returns true only when the agent plist can be read in any plist format and its Program entry
   * names an executable file; a missing file, a missing key or a non-executable path all give
   * false.
   */
  private fun bridgeServiceInstalled(): Boolean {

    return PlistDriver.readAnyFormatSafe(BRIDGE_SERVICE_PLIST_FILE)?.getString("Program")?.let {
      File(it).canExecute()
    } ?: false
  }

  /**
   * Returns false only when the plist cannot be written; the exit codes of the launchctl load and
   * unload commands are not checked.
   */
  private fun ensureBridgeServiceInstalledAndEnabled(): Boolean {
    if (!bridgeServiceInstalled()) {
      val plist = Plist()
      val serviceFile = OCPathManager.getBinFile("Bridge.framework/Versions/A/Resources/BridgeService")
      if (serviceFile.exists() && !serviceFile.canExecute()) {
        // The second argument false grants execute permission to all users, not just the owner.
        serviceFile.setExecutable(true, false)
      }

      plist.setAttribute("Label", BRIDGE_SERVICE_LABEL)
      // MachServices registers the Mach service name with launchd, and RunAtLoad false leaves the
      // job to start on demand rather than at load.
      plist.setAttribute("MachServices", Plist().apply { put("com.jetbrains.AppCode.BridgeService", true) })
      plist.setAttribute("Program", serviceFile.absolutePath)
      plist.setAttribute("RunAtLoad", false)

      try {
        XMLPlistDriver().write(plist, BRIDGE_SERVICE_PLIST_FILE)
      }
      catch (e: IOException) {
        XCLog.LOG.warn(e)
        return false
      }

      // Unloading first replaces any previously loaded definition with the newly written plist; if
      // nothing was loaded, the unload's failure is ignored.
      GeneralCommandLine("launchctl", "unload", BRIDGE_SERVICE_PLIST_FILE.absolutePath).createProcess().waitFor()
      GeneralCommandLine("launchctl", "load", BRIDGE_SERVICE_PLIST_FILE.absolutePath).createProcess().waitFor()
    }

    // Last but not least, ensure that the service is actually loaded.
    if (GeneralCommandLine("launchctl", "list", BRIDGE_SERVICE_LABEL).createProcess().waitFor() != 0) {
      // The -w flag also clears a disabled override, so the job can load even if it was disabled
      // before.
      GeneralCommandLine("launchctl", "load", "-w", BRIDGE_SERVICE_PLIST_FILE.absolutePath).createProcess().waitFor()
    }
    return true
  }

  // Holds callbacks while they are registered with native code.
  private val callbackHolder: ConcurrentHashMap.KeySetView<Callback, Boolean> = ConcurrentHashMap.newKeySet()

  // Invalidation handler of the current connection, dropped from the holder when a later connection replaces it.
  private var connectionInvalidationHandler: Callback? = null

  /**
   * The selector's arguments are built lazily inside the native call, and the callback pointer is
   * appended as the last argument.
   */
  suspend fun <T> getValue(
    mapper: Mapper<T>,
    @NonNls selector: String,
    args: () -> Array<out Any?>
  ): T =
    getValue({ invokeService(selector, *args.invoke(), it) }, mapper)

  /**
   * The callback shape depends on the mapper's class: exactly BoolMapper or LongMapper get
   * primitive callbacks, and any implementation of ObjMapper1, 2 or 3 gets an ID callback that
   * maps one, two or three ids inside an autorelease pool.
   */
  suspend fun <T> getValue(
    function: (Pointer) -> ID,
    mapper: Mapper<T>
  ): T {
    val result = CompletableFuture<Any?>()
    val callback: Callback? = if (mapper.javaClass == BoolMapper::class.java) {
      MyBoolCallback { result.complete(it) }
    }
    else if (mapper.javaClass == LongMapper::class.java) {
      MyLongCallback { result.complete(it) }
    }
    else if (ObjMapper1::class.java.isAssignableFrom(mapper.javaClass)) {
      MyIDCallback { withPool { result.complete((mapper as ObjMapper1<T>).map(it)) } }
    }
    else if (ObjMapper2::class.java.isAssignableFrom(mapper.javaClass)) {
      MyIDCallback2 { id1, id2 -> withPool { result.complete((mapper as ObjMapper2<T>).map(id1, id2)) } }
    }
    else if (ObjMapper3::class.java.isAssignableFrom(mapper.javaClass)) {
      MyIDCallback3 { id1, id2, id3 -> withPool { result.complete((mapper as ObjMapper3<T>).map(id1, id2, id3)) } }
    }
    else {
      null
    }

    OCDeviceLog.LOG.assertTrue(callback != null)
    callbackHolder.add(callback!!)

    // The same id is passed to cancel_callback if the awaiting coroutine is cancelled.
    val id = ObjCHelper.getNextCallbackID()
    try {
      withPool {
        // performWithCallback hands the callback's native pointer to function, which makes the
        // actual call.
        ObjCHelper.performWithCallback(id, callback) {
          function(it)
        }
      }
      // Suspends until native code invokes the callback; on success, cancellation and any other
      // failure alike, the callback then leaves callbackHolder.
      val value = result.await()
      log(traceLogger, "Result: $value")
      callbackHolder.remove(callback)
      @Suppress("UNCHECKED_CAST")
      return value as T
    } catch (e: CancellationException) {
      ObjCHelper.cancel_callback(id)
      callbackHolder.remove(callback)
      throw e
    } catch (e: Throwable) {
      callbackHolder.remove(callback)
      throw e
    }
  }

  /**
   * A new pool wraps each native interaction and is drained even if the function throws, so
   * autoreleased objects created while mapping are freed right away.
   */
  private inline fun <T> withPool(function: () -> T) {
    val pool = NSAutoreleasePool()
    try {
      function()
    }
    finally {
      pool.drain()
    }
  }

  /**
   * The evicting queue keeps only the newest 500 entries and is synchronized because log is also
   * called from callback threads; when tracing is not configured, log returns early and nothing is
   * added to the empty deque.
   */
  private val traceLogger: Queue<String> =
    if (enableTracing == null) ArrayDeque(0) else Queues.synchronizedQueue(EvictingQueue.create<String>(500))

  /**
   * Obtained through alloc/init, so it is owned here and released in processTerminated.
   */
  private var connection: ID? = null

  var service: ID? = null
    private set
  private var serviceProcessHandler: ProcessHandler? = null
  /**
   * Counts terminations across all restarts; nothing in this class resets it.
   */
  private val serviceTerminationCount = AtomicInteger()


  fun establishConnection(
    extraSearchPaths: List<String>,
    extraArguments: List<String> = listOf(),
    uuidOverride: String? = null
  ) {
    ApplicationManager.getApplication().executeOnPooledThread {
      // Locking on the class object serializes bridge installation and connecting across all
      // instances, not just this one.
      synchronized(XPCServiceConnection::class.java) {
        if (ensureBridgeServiceInstalledAndEnabled()) {
          // With uuidOverride, no process is started, so there is no termination listener and no
          // automatic restart; afterConnectAttempt still runs when connect fails.
          connect(uuidOverride ?: launchService(extraSearchPaths, extraArguments))
          delegate.afterConnectAttempt()
        }
      }
    }
  }

  private fun launchService(extraSearchPaths: List<String>, extraArguments: List<String>): String {
    val uuid = UUID.randomUUID().toString()
    // The UUID is passed as the first argument and is the key connect later asks the bridge for.
    val cl = GeneralCommandLine(OCPathManager.getBinFile(servicePath).absolutePath, uuid)
    cl.addParameters(extraArguments)

    val xcode = Xcode.getInstance()

    // Xcode's SharedFrameworks is appended first, then each extra path in order.
    CidrExecUtil.appendSearchPath(cl.environment,
                                          "DYLD_FRAMEWORK_PATH",
                                          xcode.getApplicationContentsSubFilePath("SharedFrameworks"))

    for (it in extraSearchPaths) {
      CidrExecUtil.appendSearchPath(cl.environment, "DYLD_FRAMEWORK_PATH", it)
    }
    xcode.applySystemVersionCompat(cl)

    this.serviceProcessHandler = OSProcessHandler.Silent(cl)
    serviceProcessHandler?.addProcessListener(object : ProcessAdapter() {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (ProcessOutputType.isStdout(outputType)) {
          XCLog.LOG.debug(event.text.trim())
        }
        else if (ProcessOutputType.isStderr(outputType)) {
          XCLog.LOG.info(event.text.trim())
        }
      }

      override fun processTerminated(event: ProcessEvent) {
        // Teardown order is: release the proxy, invalidate and release the connection, then notify
        // the delegate.
        cfRelease(service)
        service = null
        invoke(connection, "invalidate")
        cfRelease(connection)
        connection = null
        delegate.onDisconnect()

        serviceProcessHandler = null

        // With restartLimit 3, the first and second terminations raise the count to 1 and 2 and
        // restart; the third raises it to 3 and stops. Unit test mode always restarts.
        if (ApplicationManager.getApplication().isUnitTestMode || restartLimit == 0 ||
            serviceTerminationCount.incrementAndGet() < restartLimit) {
          // The restart reuses the original search paths and arguments but never the uuidOverride.
          establishConnection(extraSearchPaths, extraArguments)
        }
      }
    })
    serviceProcessHandler?.startNotify()

    return uuid
  }

  private fun connect(uuid: String) {

    // The BridgeClient is created only for the endpoint lookup and is released right after.
    val bridge = invoke("BridgeClient", "new")
    val endpoint = invoke(bridge, "retrieveEndpointForKey:", nsString(uuid))
    invoke(bridge, "release")
    if (endpoint == ID.NIL) {
      XCLog.LOG.warn("Could not retrieve service endpoint for " + servicePath)
      // Destroying the process sends this failure through processTerminated, so the restart rule
      // applies to it as well.
      serviceProcessHandler?.destroyProcess()
      return
    }

    connection = invoke(invoke("NSXPCConnection", "alloc"), "initWithListenerEndpoint:", endpoint)
    invoke(connection, "setRemoteObjectInterface:", delegate.getRemoteObjectInterface())
    invoke(connection, "resume")

    // Invalidation only kills the process, so cleanup and restart always run through
    // processTerminated.
    val invalidationHandler = MyCallback {
      XCLog.LOG.warn("$servicePath XPC connection invalidated")
      serviceProcessHandler?.destroyProcess()
    }

    // Drops the previous connection's handler from the holder before storing the new one.
    connectionInvalidationHandler?.let { callbackHolder.remove(it) }
    connectionInvalidationHandler = invalidationHandler
    callbackHolder.add(invalidationHandler)
    ObjCHelper.performWithCallback(ObjCHelper.getNextCallbackID(), invalidationHandler) { ptr: Pointer -> invoke(connection,
                                                                                                                 "setInvalidationHandler:",
                                                                                                                 ptr) }

    // The proxy is retained so it outlives any autorelease pool and stays valid until
    // processTerminated releases it.
    service = invoke(connection, "remoteObjectProxy")
    cfRetain(service)
  }

  fun invokeService(@NonNls selector: String, vararg args: Any?): ID {
    // The assertion only logs; if service is null, no message is sent and ID.NIL is returned.
    OCDeviceLog.LOG.assertTrue(service != null, "Attempted to use an uninitialized connection")
    log(traceLogger, "Invoking selector: $selector")
    if (enableTracing?.invoke() == true) {
      for (arg in args) {
        // ID arguments are logged through their Objective-C description; all other values are
        // logged through their string form.
        val argDesc = if (arg !is ID) arg else toStringViaUTF8(invoke(arg, "description"))
        log(traceLogger, "\t- $argDesc")
      }
    }
    return service?.let { invoke(it, selector, *args) } ?: ID.NIL
  }

  fun dumpTraceLogs() {
    if (!traceLogger.isEmpty()) {
      // The buffer is cleared after each dump, so the next dump shows only entries logged since.
      XCLog.LOG.info("Collected tracing:\n${traceLogger.joinToString("\n")}")
      traceLogger.clear()
    }
  }

  private fun log(queue: Queue<String>, @NonNls message: String) {
    if (enableTracing?.invoke() != true) return
    queue.add("${System.currentTimeMillis()} $message")
  }
}

/** Mappers for Java callers (the Kotlin side writes `ObjMapper1 { ... }`). */
fun <T> ObjMapper1(f: (ID) -> T): ObjMapper1<T> = object : ObjMapper1<T> {
  override fun map(id: ID): T = f(id)
}

/**
 * Same adapter as ObjMapper1, for callbacks that deliver two ids.
 */
fun <T> ObjMapper2(f: (ID, ID) -> T): ObjMapper2<T> = object : ObjMapper2<T> {
  override fun map(id1: ID, id2: ID): T = f(id1, id2)
}
