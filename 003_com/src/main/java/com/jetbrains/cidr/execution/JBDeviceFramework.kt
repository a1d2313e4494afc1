/*
 * Connects to a bundled device service over XPC and offers static helpers that send selectors to
 * it and map the replies into values. The instance is an application service, and the companion
 * reaches it on every call. Building it creates the connection. If Xcode is installed and the
 * native framework loads, it then obtains a service delegate, sets the ObjC helper path and
 * establishes the connection using Xcode framework directories. After each connect attempt, the
 * delegate object registers the client and sends the device support directories and the Xcode base
 * path.
 */
package com.jetbrains.cidr.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.ui.mac.foundation.Foundation
import com.intellij.ui.mac.foundation.ID
import com.intellij.util.ArrayUtil
import com.jetbrains.cidr.CidrNativeLibraryPaths
import com.jetbrains.cidr.CocoaCommonBundle
import com.jetbrains.cidr.OCPathManager
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceException
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager
import com.jetbrains.cidr.execution.deviceSupport.OCDeviceLog
import com.jetbrains.cidr.xcode.Mapper
import com.jetbrains.cidr.xcode.XPCServiceConnection
import com.jetbrains.cidr.xcode.XPCServiceConnectionDelegate
import com.jetbrains.cidr.xcode.Xcode
import com.sun.jna.NativeLibrary

import java.io.File

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

import org.jetbrains.annotations.NonNls

class JBDeviceFramework {
    private var serviceDelegate: ID? = null

    companion object {
        @JvmStatic
        fun <T> getValueWithProgress(progressIndicator: ProgressIndicator, mapper: Mapper<T>, @NonNls selector: String, vararg args: Any?): T {
            // The request runs in GlobalScope rather than in the blocking scope below, so it is
            // not tied to the waiting loop. The args are captured in a lambda for the suspend
            // overload.
            val job = GlobalScope.async { getValue(mapper, selector) { args } }
            return runBlocking {
                var doCheckCanceled = false
                // Polling alternates between a 100 ms delay and a cancel check, so a cancellation
                // is seen within about 100 ms. When checkCanceled throws, the exception leaves
                // runBlocking and the async job is left running.
                while (!job.isCompleted) {
                    if (doCheckCanceled) {
                        progressIndicator.checkCanceled()
                        doCheckCanceled = false
                    } else {
                        delay(100)
                        doCheckCanceled = true
                    }
                }
                job.await()
            }
        }

        @JvmStatic
        @Throws(AMDeviceException::class)
        fun <T> getValue(mapper: Mapper<T>, timeoutSeconds: Int, @NonNls selector: String, vararg args: Any?): T {
            // A timeout of 0 waits with no limit. Any other value is converted to milliseconds, so
            // 5 becomes 5000 ms. When the limit expires, the coroutine timeout is rethrown as
            // AMDeviceException with a localized message.
            return try {
                runBlocking {
                    if (timeoutSeconds == 0)
                        instance.xpcServiceConnection.getValue(mapper, selector) { args }
                    else
                        withTimeout(timeoutSeconds * 1_000L) { instance.xpcServiceConnection.getValue(mapper, selector) { args } }
                }
            } catch (e: TimeoutCancellationException) {
                throw AMDeviceException(CocoaCommonBundle.message("dialog.message.timeout.when.communication.with.device"), e)
            }
        }

        suspend fun <T> getValue(mapper: Mapper<T>, @NonNls selector: String, args: () -> Array<out Any?>): T {
            return instance.xpcServiceConnection.getValue(mapper, selector, args)
        }

        @JvmStatic
        operator fun invoke(@NonNls selector: String, vararg args: Any?): ID {
            return instance.xpcServiceConnection.invokeService(selector, *args)
        }

        @JvmStatic
        fun isNilOrNo(okValue: ID?): Boolean {
            // Treats a missing reply, nil, or a value whose integer form is 0 (for example NO) as
            // a failed result.
            return okValue == null || okValue == ID.NIL || okValue.toInt() == 0
        }

        @JvmStatic
        fun dumpTraceLogs() {
            instance.xpcServiceConnection.dumpTraceLogs()
        }

        @JvmStatic
        val instance: JBDeviceFramework
            get() {
                // Looked up from the application on each access. Every companion helper goes
                // through it, so they all share one connection.
                return ApplicationManager.getApplication().getService(JBDeviceFramework::class.java)
            }
    }

    val xpcServiceConnection: XPCServiceConnection

    init {
        // The trailing lambda yields true when device debug logging is enabled or the build is
        // EAP. The connection must exist before initComponent, because the delegate and the setup
        // both use it.
        xpcServiceConnection = XPCServiceConnection("JBDevice.framework/Versions/A/Resources/JBDeviceService", createDelegate()) { OCDeviceLog.LOG.isDebugEnabled || ApplicationManager.getApplication().isEAP }
        initComponent()
    }

    private fun initComponent() {
        val xcode = Xcode.getInstance()
        // Without Xcode the connection is never established and the delegate stays null.
        if (!xcode.isInstalled()) return
        val framework = try {
            NativeLibrary.getInstance(OCPathManager.getBinFile("JBDevice.framework/Versions/A/JBDevice").absolutePath)
            true
        } catch (e: UnsatisfiedLinkError) {
            val application = ApplicationManager.getApplication()
            // Failing to load the framework only logs a warning in unit-test or headless runs.
            // Otherwise it logs an error. In both cases the connection setup below is skipped.
            if (application.isUnitTestMode || application.isHeadlessEnvironment) {
                OCDeviceLog.LOG.warn("JBDevice framework was not loaded: ${e.message}")
            } else {
                OCDeviceLog.LOG.error("JBDevice framework was not loaded: ${e.message}")
            }
            false
        }

        if (framework) {
            // This is stored before establishConnection so that afterConnectAttempt can pass it to
            // the service as the client.
            serviceDelegate = AMDeviceManager.getInstance().createServiceDelegate()

            // These are the Xcode framework directories passed as extra search paths. The parent
            // of the Xcode base directory is passed separately.
            val extraSearchPaths = listOf(
                    xcode.getSubFilePath("Platforms/MacOSX.platform/Developer/Library/Frameworks"),
                    xcode.getApplicationContentsSubFilePath("PlugIns/Xcode3Core.ideplugin/Contents/Frameworks"),
                    xcode.getApplicationContentsSubFilePath("Frameworks")
            )
            CidrNativeLibraryPaths.libObjCHelper.path = OCPathManager.getBinFile("libObjCHelper.dylib").absolutePath

            xpcServiceConnection.establishConnection(
                    extraSearchPaths,
                    listOf(xcode.getBaseFile().parent)
            )
        }
    }

    private fun createDelegate() = object : XPCServiceConnectionDelegate {
        override fun afterConnectAttempt() {
            // When no delegate was created, setClient: is not sent, but initialization is still
            // sent.
            serviceDelegate?.let { client ->
                xpcServiceConnection.invokeService("setClient:", client)
            }

            xpcServiceConnection.invokeService(
                    "initializeWithDeviceSupportDirs:developerDir:",
                    findDeveloperImageDirs(),
                    Foundation.nsString(Xcode.getInstance().getBasePath())
            )
        }

        // This names the interface class that the connection uses to describe the remote object's
        // protocol.
        override fun getRemoteObjectInterface() = Foundation.invoke("JBDeviceServiceInterfaces", "serviceInterface")

        override fun onDisconnect() {
            return
        }
    }

    private fun findDeveloperImageDirs(): ID { // NSDictionary of String to String
        val typesAndDirs = mutableListOf<Pair<String, String>>()
        for (type in AMDevice.Type.values()) {
            if (type.nativeType != null) {
                // Only device types with a native type are included. Each one maps to the second
                // directory name returned for that type, resolved against the Xcode base
                // directory.
                typesAndDirs.add(type.nativeType!! to File(Xcode.getInstance().getBaseFile(), AMDeviceManager.getUserAndSystemDeviceSupportDirectoryNames(type).second).absolutePath)
            }
        }
        // The keys and values are built by mapping the same list twice, so the two arrays keep the
        // same order and length that createDict pairs up.
        return Foundation.createDict(ArrayUtil.toStringArray(typesAndDirs.map { it.first }), ArrayUtil.toStringArray(typesAndDirs.map { it.second }))
    }
}
