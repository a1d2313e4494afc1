package com.jetbrains.cidr.execution.appExtensions

import com.jetbrains.cidr.execution.AppExtensionDTXEventsObserver
import com.jetbrains.cidr.execution.JBDeviceIconsCache
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceException
import com.jetbrains.cidr.execution.simulatorSupport.HostApplicationInfo
import java.awt.Image
import javax.swing.Icon

/**
 * The device or simulator side of app-extension debugging, by device serial number or simulator udid: lists the
 * installed applications, launches the host application and passes its app-extension (DTX) events to an observer.
 * The device service (AMDeviceManager) reaches no device here, so nothing is installed and a launch fails.
 */
class ExtensionsDebuggingHelper private constructor(val id: String, val isSimulator: Boolean) {
  @Volatile
  private var observer: AppExtensionDTXEventsObserver? = null

  fun setAppExtensionsDTXEventsObserver(observer: AppExtensionDTXEventsObserver?) {
    this.observer = observer
  }

  suspend fun getInstalledApplications(platformFamilyId: String): List<HostApplicationInfo> = emptyList()

  /** The icon image of an installed application's bundle (none: no device is reached). */
  suspend fun fetchIconImageForBundle(appInfo: HostApplicationInfo): Image? = null

  /** The application's icon as cached for this device (the default icon until fetched). */
  fun getCachedIcon(bundleId: String): Icon = JBDeviceIconsCache.cacheForDevice(id).getCachedIcon(bundleId)

  suspend fun fetchOrCacheAppIcon(appInfo: HostApplicationInfo, forceFetch: Boolean) =
    JBDeviceIconsCache.cacheForDevice(id).fetchOrCache(this, appInfo, forceFetch)

  @Throws(AMDeviceException::class)
  suspend fun launchOrAttachToHostApplication(info: AppExtensionsDebugInfo, restart: Boolean, postLaunchActionId: String?): Int =
    throw AMDeviceException("No ${if (isSimulator) "simulator" else "device"} $id to launch ${info.hostApplicationInfo.bundleId} on")

  fun stopObservingExtensionsDTXEvents(info: AppExtensionsDebugInfo, hostAppPid: Int, killHostApp: Boolean, postLaunchActionId: String?) {
    observer = null
  }

  companion object {
    @JvmStatic
    fun forDevice(serialNumber: String): ExtensionsDebuggingHelper = ExtensionsDebuggingHelper(serialNumber, false)

    @JvmStatic
    fun forSimulator(udid: String): ExtensionsDebuggingHelper = ExtensionsDebuggingHelper(udid, true)
  }
}
