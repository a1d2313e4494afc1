/*
 * Gathers the XCFramework bundles each Xcode resolve configuration uses and returns them as a map
 * keyed by configuration. Project-model data is read in a first pass inside a non-blocking read
 * action: frameworks referenced directly in a target's Frameworks phase, .xcframework paths listed
 * in .xcfilelist inputs of shell-script phases, and framework search roots. A second pass runs
 * outside the read action: it refreshes and resolves the collected paths, then walks each search
 * root recursively. Configurations that end up with no frameworks are left out of the map.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.xcode.frameworks.XCFramework
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver
import java.io.IOException
import java.nio.file.Files

object XCFrameworksCollector {
    // FileUtil.extensionEquals expects the extension without the leading dot
    private const val XC_FILE_LIST_EXTENSION = "xcfilelist"

    @JvmStatic
    fun collectXCFrameworks(metadata: XcodeMetaData): Map<XCResolveConfiguration, List<XCFramework>> {
        // Passes on the dispatch thread or when the caller holds no read access, since the
        // synchronous read action below blocks the caller until it finishes.
        OCLog.LOG.assertTrue(
            ApplicationManager.getApplication().isDispatchThread || !ApplicationManager.getApplication().isReadAccessAllowed,
            "This must not be run under read action because it may cause a deadlock"
        )

        // A non-blocking read action may be restarted after a write action, so the lambda builds
        // fresh sets on every run; expireWith ties the computation to the lifetime of metadata.
        val intermediateResults = ReadAction.nonBlocking<Map<XCResolveConfiguration, XCFrameworksIntermediate>> {
            val configurations = metadata.xcResolveConfigurations
            val result: MutableMap<XCResolveConfiguration, XCFrameworksIntermediate> =
                HashMap(configurations.size)
            for (configuration in configurations) {
                // A LinkedHashSet keeps discovery order for the final list and keeps equal
                // frameworks once.
                val xcFrameworks: MutableSet<XCFramework> = LinkedHashSet()
                // Raw path strings are only deduplicated here; turning them into files is left to
                // the second pass.
                val xcFrameworkPaths: MutableSet<String> = HashSet()
                val xcFrameworkSearchRoots: MutableSet<String> = LinkedHashSet()
                for (archTarget in configuration.buildConfiguration.targets) {
                    collectXCFrameworksDirectReferenced(archTarget, xcFrameworks)
                    collectXCFrameworksCocoaPods(metadata, configuration, archTarget, xcFrameworkPaths)
                }

                // Search roots are collected once per configuration, not per target, because they
                // come from the configuration's own search paths.
                collectXCFrameworkSearchRoots(metadata, configuration, xcFrameworkSearchRoots)
                result[configuration] = XCFrameworksIntermediate(xcFrameworks, xcFrameworkPaths, xcFrameworkSearchRoots)
            }
            result
        }.expireWith(metadata).executeSynchronously()

        val result: MutableMap<XCResolveConfiguration, List<XCFramework>> = HashMap()
        for ((config, value) in intermediateResults) {
            // Called outside the read action because it refreshes the VFS and walks directories;
            // it adds to the same xcFrameworks set filled in the first pass.
            collectXCFrameworksFromPaths(
                value.xcFrameworkPaths,
                value.xcFrameworkSearchRoots, value.xcFrameworks
            )
            // An empty set gets no entry, so callers see a missing key, not an empty list.
            if (!value.xcFrameworks.isEmpty()) {
                result[config] = value.xcFrameworks.toList()
            }
        }
        return result
    }

    /**
     * Carries the first pass's results to the second pass; xcFrameworks is filled further there.
     */
    private data class XCFrameworksIntermediate(
        val xcFrameworks: MutableSet<XCFramework>,
        val xcFrameworkPaths: MutableSet<String>,
        val xcFrameworkSearchRoots: MutableSet<String>
    )

    /**
     * Files that cannot be found, or that XCFramework.create does not accept, are skipped
     * silently.
     */
    private fun collectXCFrameworksDirectReferenced(target: PBXTarget, xcFrameworks: MutableSet<XCFramework>) {
        val frameworksBuildPhase = target.getBuildPhase(PBXBuildPhase.Type.FRAMEWORKS)

        if (frameworksBuildPhase == null) {
            return
        }

        val phaseFiles = frameworksBuildPhase.files
        if (phaseFiles != null) {
            phaseFiles
                .asSequence()
                .mapNotNull { it.findFile() }
                .forEach { file ->
                    XCFramework.create(file)?.let { xcFrameworks.add(it) }
                }
        }
    }

    private fun collectXCFrameworksCocoaPods(
        metaData: XcodeMetaData,
        configuration: XCResolveConfiguration,
        target: PBXTarget,
        xcFrameworkPaths: MutableSet<String>
    ) {
        collectXCFrameworksFromScriptInputList(target, configuration.buildSettings, xcFrameworkPaths)

        // Matches the target named "Pods-" plus this target's name, e.g. "Pods-App" for "App", and
        // uses only the first match.
        val cocoaPodsTargets = metaData.findTargets<PBXTarget>("Pods-" + target.name, PBXTarget::class.java)

        val cocoaPodsTarget = cocoaPodsTargets.firstOrNull()
        if (cocoaPodsTarget == null) {
            return // Not using CocoaPods
        }

        cocoaPodsTarget.dependencies
            .mapNotNull { it.resolveTarget() }
            .forEach { dependency ->
                collectXCFrameworksFromScriptInputList(dependency, configuration.buildSettings, xcFrameworkPaths)
            }
    }

    private fun collectXCFrameworksFromScriptInputList(
        target: PBXTarget,
        resolver: BuildSettingsResolver,
        xcFrameworkPaths: MutableSet<String>
    ) {
        // One IOException ends the whole sequence, so later lists of this target are not read, but
        // paths added earlier stay in the set.
        try {
            val scriptPhases = target.getBuildPhases(PBXBuildPhase.Type.SHELL_SCRIPT)

            scriptPhases
                .asSequence()
                .map { it as PBXShellScriptBuildPhase }
                .flatMap { it.getInputFilesList(resolver) }
                .filter { !(it.isDirectory || !FileUtil.extensionEquals(it.path, XC_FILE_LIST_EXTENSION)) }
                .flatMap { inputFile ->
                    Files.readAllLines(inputFile.toPath())
                }
                .filter { FileUtil.extensionEquals(it, "xcframework") }
                .forEach { xcFrameworkPaths.add(resolver.resolvePath(it)) }
        } catch (e: IOException) {
            OCLog.LOG.warn("Failed to read input file data", e)
        }
    }

    private fun collectXCFrameworkSearchRoots(
        metaData: XcodeMetaData,
        configuration: XCResolveConfiguration,
        xcFrameworkSearchRoots: MutableSet<String>
    ) {
        val searchPathsList = metaData.getConfigurationFrameworkSearchPaths(configuration)

        searchPathsList.asSequence()
            .filter { it.isFrameworksSearchPath }
            .forEach { searchRoot -> xcFrameworkSearchRoots.add(searchRoot.path) }
    }

    private fun collectXCFrameworksFromPaths(
        xcFrameworkPaths: Set<String>,
        xcFrameworkSearchRoots: Set<String>,
        outFiles: MutableSet<XCFramework>
    ) {
        xcFrameworkPaths.asSequence()
            .mapNotNull { StandardFileSystems.local().refreshAndFindFileByPath(it) }
            .forEach { file ->
                XCFramework.create(file)?.let { outFiles.add(it) }
            }

        xcFrameworkSearchRoots.asSequence()
            .mapNotNull { StandardFileSystems.local().refreshAndFindFileByPath(it) }
            .forEach { root ->
                VfsUtilCore.visitChildrenRecursively(root, object : VirtualFileVisitor<Any>() {
                    // Returning false stops the walk at a recognized bundle, so nothing inside it
                    // is visited; true continues into subdirectories.
                    override fun visitFile(file: VirtualFile): Boolean {
                        val xcFramework = XCFramework.create(file)
                        if (xcFramework != null) {
                            outFiles.add(xcFramework)
                            return false
                        }
                        return true
                    }
                })
            }
    }
}
