/*
 * Finds and caches one SourceKitService per toolchain library directory. validateVersion first
 * checks that the toolchain for a requested Swift version can be found, and otherwise falls back
 * to DEFAULT_VERSION. Subclasses turn a version into a directory with getValidatedToolchainLibPath
 * and can preload native libraries in loadDependencies. getSourceKit creates each service at most
 * once under a lock. A directory whose native library fails to link is remembered, so the load is
 * not tried again, and the failure is reported once.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.Version
import com.intellij.util.PlatformUtils
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.libraries.SwiftPathManager
import java.io.File

abstract class SourceKitServiceManager {

    /**
     * Keyed by toolchain library directory, and read without the lock on the fast path of
     * getSourceKit.
     */
    private val instances: MutableMap<File, SourceKitService> = ContainerUtil.newConcurrentMap()
    /**
     * Holds the absolute paths of directories whose SourceKit library failed to link; once a path
     * is here, getSourceKit returns null for it.
     */
    private val failedToolchainLibPaths = ContainerUtil.newConcurrentSet<String>()
    /**
     * Holds the versions already warned about, so each unusable version is logged once.
     */
    private val shownWarnings = ContainerUtil.newConcurrentSet<Version>()

    fun validateVersion(version: Version): Version {
        // A request that matches the default's major and minor version needs no file check.
        if (version.compareTo(DEFAULT_VERSION.major, DEFAULT_VERSION.minor) == 0) {
            return DEFAULT_VERSION
        }
        val libPath = getValidatedToolchainLibPath(version)
        // The check uses the on-disk name (forJNA = false), for example "sourcekitd.framework"
        // inside the directory on non-Linux systems.
        if (libPath == null || !libPath.isDirectory || !File(getSourceKitLibraryFilePath(libPath, forJNA = false)).exists()) {
            if (!shownWarnings.contains(version)) {
                shownWarnings.add(version)
                SourceKitService.LOG.warn("Unable to find Swift $version at $libPath, falling back to default toolchain")
            }
            return DEFAULT_VERSION
        }
        return version
    }

    protected abstract fun getValidatedToolchainLibPath(version: Version): File?

    fun getToolchainLibPath(version: Version): File? = getValidatedToolchainLibPath(validateVersion(version))

    /**
     * Returns null when no toolchain directory is found or loading has failed before, and
     * otherwise returns the cached or newly created service.
     */
    fun getSourceKit(version: Version): SourceKitService? {
        val toolchainLibPathFile = getToolchainLibPath(version) ?: return null
        val toolchainLibPath = toolchainLibPathFile.absolutePath
        var instance = instances[toolchainLibPathFile]
        // Double-checked: the lookup is repeated inside the lock, so two threads cannot both load
        // the same directory.
        if (instance == null && !failedToolchainLibPaths.contains(toolchainLibPath)) {
            // Locks on the runtime class object, so all instances of one subclass share the lock.
            synchronized(javaClass) {
                instance = instances[toolchainLibPathFile]
                if (instance == null && !failedToolchainLibPaths.contains(toolchainLibPath)) {
                    try {
                        loadDependencies(toolchainLibPathFile)
                        instance = getSourceKitService(toolchainLibPathFile)
                    } catch (e: SourceKitUnsatisfiedLinkError) {
                        failedToolchainLibPaths.add(toolchainLibPath)
                        showLibraryLoadingProblems(e.libraryPath)
                        return null
                    }

                    // Only a successful load gets here, and then instance has just been set to the
                    // new service.
                    instances[toolchainLibPathFile] = instance!!
                }
            }
        }
        return instance
    }

    /**
     * Builds the name passed to the service when forJNA is true, and the name used for the
     * existence check otherwise. On Linux both cases use the same .so, which is looked up in the
     * directory given by SwiftPathManager.getBinPath() when the toolchain directory lacks it.
     */
    private fun getSourceKitLibraryFilePath(toolchainLibPathFile: File, forJNA: Boolean = true): String {
        var libName = if (forJNA) "sourcekitd" else "sourcekitd.framework"
        var libPath = toolchainLibPathFile
        if (SystemInfo.isLinux) {
            libName = "libsourcekitdInProc.so"
            if (!File(libPath, libName).exists()) {
                libPath = File(SwiftPathManager.getBinPath())
            }
        }
        return File(libPath, libName).absolutePath
    }

    /**
     * Turns a link failure into SourceKitUnsatisfiedLinkError, which carries the path, so
     * getSourceKit can record which directory failed.
     */
    private fun getSourceKitService(toolchainLibPathFile: File): SourceKitService {
        val sourceKitLibraryFilePath = getSourceKitLibraryFilePath(toolchainLibPathFile)
        try {
            return SourceKitService(sourceKitLibraryFilePath)
        } catch (e: UnsatisfiedLinkError) {
            throw SourceKitUnsatisfiedLinkError(sourceKitLibraryFilePath, e.message)
        }
    }

    /**
     * Called under the lock just before the service is created; it does nothing by default.
     */
    protected open fun loadDependencies(toolchainLibPath: File) {
    }

    private fun showLibraryLoadingProblems(failedLibraryPath: String) {
        val errors = mutableListOf("Failed to load SourceKit")

        try {
            // Loads the library a second time only to capture the native loader's message; if the
            // load now succeeds, only the generic line is reported.
            System.load(failedLibraryPath)
        } catch (e: UnsatisfiedLinkError) {
            val message = e.message
            if (message != null) {
                errors.add(message)
            }
        }

        // AppCode gets a log entry with lines joined by newlines, while other IDEs get a sticky
        // balloon with lines joined by HTML breaks.
        if (PlatformUtils.isAppCode()) {
            SourceKitService.LOG.warn(errors.joinToString("\n"))
        } else {
            NOTIFICATION_GROUP.createNotification("", errors.joinToString("<br>"), NotificationType.WARNING, null).notify(null)
        }
    }

    /**
     * Reaches only services that loaded successfully and are held in the cache.
     */
    fun markAllEditorsForClosing() {
        instances.values.forEach(SourceKitService::markAllEditorsForClosing)
    }

    protected class SourceKitUnsatisfiedLinkError(val libraryPath: String, message: String?) : UnsatisfiedLinkError(message)

    companion object {
        /**
         * Fixed once when the class is initialised; validateVersion falls back to it.
         */
        val DEFAULT_VERSION = SwiftCompilerSettings.getDefaultSwiftVersion()

        private val NOTIFICATION_GROUP = NotificationGroup("Swift Plugin Errors", NotificationDisplayType.STICKY_BALLOON, true)

        fun getInstance() : SourceKitServiceManager = ServiceManager.getService(SourceKitServiceManager::class.java)
    }
}
