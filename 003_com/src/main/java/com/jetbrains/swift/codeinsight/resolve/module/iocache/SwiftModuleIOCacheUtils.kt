/*
 * Builds and parses the relative paths and file names used by the Swift module IO cache, and
 * derives module and group identity for files stored in it. getModuleCachingPath nests a module's
 * folder under Swift version, architecture, SDK directory and container. The SDK directory name
 * joins the SDK name and an optional variant with '$', and parseSdkNameAndVariant splits it again.
 * Group and module names are read back from a cached file's own name and its parent folder name.
 */
package com.jetbrains.swift.codeinsight.resolve.module.iocache

import com.intellij.diagnostic.LoadingState
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.swift.codeinsight.resolve.module.GroupInfo
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFile
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleFile
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleId
import org.jetbrains.annotations.NonNls
import java.io.File
import java.nio.file.Path
import kotlin.jvm.JvmStatic

@NonNls
internal const val SWIFT_MODULE_CACHE_FOLDER = ".module"

object SwiftModuleIOCacheUtils {

    /**
     *  <swift version> / <architecture> / <sdk dir name> / <container> / <module name>.module
     */
    fun getModuleCachingPath(moduleInfo: SwiftModuleId): Path? {
        val sdkInfo = moduleInfo.sdkInfo ?: return null
        val containerString = moduleInfo.container.cacheDirectoryName
        val swiftVersion: String = getSwiftVersion(sdkInfo)
        val arch = sdkInfo.architecture
        val sdkName = buildSdkDirName(sdkInfo.sdk, sdkInfo.sdkVariant)
        // For version "5.9", arch "arm64", SDK "iphoneos" with no variant, container "c" and
        // module Foo, this gives 5.9/arm64/iphoneos/c/Foo.module, using the platform separator.
        val path = sequenceOf(swiftVersion, arch, sdkName, containerString,  moduleInfo.name.toString() + SWIFT_MODULE_CACHE_FOLDER)
            .joinToString(File.separator)
        return Path.of(path)
    }

    private fun getSwiftVersion(sdkInfo: SdkInfo): String {
        // The registry override is read only after components are loaded. The value "0.0" means no
        // override, so the SDK's own Swift version is used.
        val swiftVersion: String = if (LoadingState.COMPONENTS_LOADED.isOccurred && Registry.stringValue("swift.module.cache.path.overwrite.swift.version") != "0.0")
            Registry.stringValue("swift.module.cache.path.overwrite.swift.version")
        else sdkInfo.swiftVersion.toCompactString()
        return swiftVersion
    }

    fun getModuleCacheZipFilename(version: String) = "module_cache_${version}.zip"

    internal fun getGroupFileName(group: String): String = "${group.replace('/', '.')}.swift"

    /**
     * Build SDK directory name with optional variant.
     * @param sdkName The SDK name (e.g., "macosx", "iphoneos")
     * @param sdkVariant The SDK variant (e.g., "driverkit"), or null for default variant
     * @return Directory name in format "sdkName" or "sdkName$variant"
     */
    fun buildSdkDirName(sdkName: String, sdkVariant: String?): String {
        // The '$' is escaped, so ("macosx", "driverkit") gives "macosx$driverkit".
        return if (sdkVariant != null) "$sdkName\$$sdkVariant" else sdkName
    }

    /**
     * Parse SDK directory name to extract name and variant.
     * @param sdkDirName Directory name in format "sdkName" or "sdkName$variant"
     * @return Pair of (sdkName, sdkVariant) where variant is null for default
     */
    fun parseSdkNameAndVariant(sdkDirName: String): Pair<String, String?> {
        // A name without '$' gives a null variant. Any text after a second '$' is dropped.
        val parts = sdkDirName.split('$')
        return parts[0] to parts.getOrNull(1)
    }

    fun getGroupInfo(file: VirtualFile): GroupInfo {
        assert(SwiftModuleIOCache.getInstance().isInCache(file))
        return if (file is SwiftLibraryModuleFile) {
            file.groupInfo
        } else getGroupNameImpl(file)
    }

    private fun getGroupNameImpl(file: VirtualFile): GroupInfo {
        val moduleName = getModuleNameImpl(file)
        val groupName = file.nameWithoutExtension
        // A file named like its module folder, such as Foo.module/Foo.swift, is the main file. It
        // has groups when a sibling Foo.groups exists.
        return if (moduleName == groupName) {
            val hasGroups = file.parent.findChild(getModuleGroupsFileName(moduleName)) != null
            GroupInfo.Main(hasGroups)
        } else GroupInfo.Group(groupName)
    }

    internal fun getModuleNameImpl(file: VirtualFile): String {
        assert(file !is LightVirtualFile) {"works only on real files from cache"}
        // The module name comes from the folder, so Foo.module yields Foo.
        return file.parent.name.removeSuffix(SWIFT_MODULE_CACHE_FOLDER)
    }

    fun getModuleGroupsFileName(moduleName: String) = "$moduleName.groups"

    @JvmStatic
    fun isLibraryModuleFile(file: VirtualFile?): Boolean {
        // Files of type SwiftModuleFile count without a cache lookup. Any other non-null file
        // counts only if the cache reports it as cached.
        return file is SwiftModuleFile || (file != null && SwiftModuleIOCache.getInstance().isInCache(file))
    }
}
