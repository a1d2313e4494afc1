/*
 * Keeps one SourceKit service per toolchain library directory, creating it lazily on first use and
 * caching it for later calls. Subclasses supply only the toolchain directory, from which the
 * library path is derived. When creation fails with a link error, the path is remembered so it is
 * never retried. The failing library is then loaded again to capture its error text, which is
 * shown to the user or logged.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.util.SmartList
import com.intellij.util.containers.addIfNotNull
import com.jetbrains.cidr.CidrNativeLibraryPaths
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.swift.SwiftLanguageBundle
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.annotations.TestOnly

abstract class SourceKitServiceManager {
  /**
   * Keyed by the usr/lib File, while failed paths below are keyed by absolute path string.
   */
  private val instances = ConcurrentHashMap<File, SourceKitService>()

  private val failedToolchainLibPaths = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

  protected abstract fun getToolchainDir(): File?

  val toolchainLibPath: File?
    get() {
      val toolchainDir = getToolchainDir() ?: return null
      // For example, a toolchain at /opt/swift gives /opt/swift/usr/lib.
      return File(toolchainDir, "usr/lib")
    }

  /** Returns the [SourceKitService] for the current toolchain, or null if it could not be loaded. */
  open val sourceKit: SourceKitService?
    get() {
      val toolchainLibPath = toolchainLibPath ?: return null
      val toolchainLibPathAbs = toolchainLibPath.absolutePath

      // Lock-free fast path for the cached or known-failed case; both are rechecked under the lock
      // below.
      var result = instances[toolchainLibPath]
      if (result != null) return result
      if (failedToolchainLibPaths.contains(toolchainLibPathAbs)) {
        //this toolchain has caused a classloader problem before. Don't try to update it, try to reload or whatever (that would
        //be impossible) -> return null.
        return null
      }
      // Locks on the runtime class, so all managers of the same subclass share it and only one
      // thread creates a service per path.
      synchronized(javaClass) {
        result = instances[toolchainLibPath]
        if (result == null && !failedToolchainLibPaths.contains(toolchainLibPathAbs)) {
          try {
            if (!isOutOfProcess) {
              // Dependencies are preloaded here only for in-process mode.
              SourceKitPlatformBinaryDependenciesLoader.loadDependencies(toolchainLibPath)
            }
            result = sourceKitService(toolchainLibPath)
          }
          catch (error: SourceKitUnsatisfiedLinkError) {
            // Once recorded here, later calls for this path return null immediately without trying
            // to load again.
            failedToolchainLibPaths.add(toolchainLibPathAbs)
            showLibraryLoadingProblems(error.libraryPath)
            return null
          }

          // Not null here, because sourceKitService either returns a service or throws.
          instances[toolchainLibPath] = result!!
        }
      }
      return result
    }

  @TestOnly
  protected fun setInstance(toolchainLibPath: File, sourceKitService: SourceKitService) {
    assert(ApplicationManager.getApplication().isUnitTestMode) { "Not allowed outside of unit testing mode." }
    synchronized(javaClass) {
      instances[toolchainLibPath] = sourceKitService
    }
  }

  class SourceKitUnsatisfiedLinkError internal constructor(val libraryPath: String, message: String?) :
    UnsatisfiedLinkError(message)

  private fun sourceKitService(toolchainLibDir: File): SourceKitService {
    /**
     * macOS uses sourcekitd inside lib, Windows uses the DLL in the sibling bin directory, and
     * other systems use the .so in lib.
     */
    val sourceKitLibraryFile = if (SystemInfo.isMac)
      toolchainLibDir.resolve("sourcekitd")
    else
      if (SystemInfo.isWindows) toolchainLibDir.parentFile.resolve("bin").resolve("sourcekitdInProc.dll")
      else toolchainLibDir.resolve("libsourcekitdInProc.so")
    try {
      with(SwiftPathManager.getInstance()) {
        // Set the paths of the native helper libraries and executables.
        CidrNativeLibraryPaths.libObjCHelper.path = getLibPath("ObjCHelper")
        CidrNativeLibraryPaths.libSKWrapper.path = getLibPath("SKWrapper")
        if (isOutOfProcess) {
          CidrNativeLibraryPaths.libSKClient.path = getLibPath("SKClient")
          CidrNativeLibraryPaths.SKServer.path = getExePath("SKServer")
          CidrNativeLibraryPaths.SKTerminationHandler.path = getExePath("SKTerminationHandler")
        }
      }
      return SourceKitServiceImpl(sourceKitLibraryFile.absolutePath)
    }
    catch (e: UnsatisfiedLinkError) {
      SourceKitService.LOG.warnInProduction(e)
      // Carries the library path so the caller can retry the load to report the error.
      throw SourceKitUnsatisfiedLinkError(sourceKitLibraryFile.absolutePath, e.message)
    }
  }

  private fun showLibraryLoadingProblems(failedLibraryPath: String) {
    val errors = SmartList<String>()
    try {
      // The failed library is loaded again only to capture the link error message.
      System.load(failedLibraryPath) // may throw exception as well
    }
    catch (e: UnsatisfiedLinkError) {
      errors.addIfNotNull(e.message)
    }

    // In AppCode the errors are only logged; elsewhere they become one warning notification with
    // one error per line.
    if (PluginUtils.hasAppCode()) {
      SourceKitService.LOG.warn("Failed to load SourceKit" + errors.joinToString("\n"))
    }
    else {
      val messageBuilder = HtmlBuilder()
      errors.forEachIndexed { index: Int, error: String ->
        if (index > 0) messageBuilder.br()
        messageBuilder.append(error)
      }
      NOTIFICATION_GROUP
        .createNotification(SwiftLanguageBundle.message("failed.to.load.sourcekit"), messageBuilder.toString(), NotificationType.WARNING)
        .notify(null)
    }
  }

  fun markAllEditorsForClosing() {
    // Acts only on services already cached; failed paths have no entry.
    instances.values.forEach { it.markAllEditorsForClosing() }
  }

  companion object {
    @JvmStatic
    fun getInstance(): SourceKitServiceManager = ApplicationManager.getApplication().getService(SourceKitServiceManager::class.java)

    private val NOTIFICATION_GROUP: NotificationGroup = NotificationGroupManager.getInstance().getNotificationGroup("Swift Plugin Errors")

    @JvmStatic
    val isOutOfProcess = (SystemInfo.isLinux || SystemInfo.isWindows) && Registry.`is`("swift.sourcekit.out.of.process")
  }
}
