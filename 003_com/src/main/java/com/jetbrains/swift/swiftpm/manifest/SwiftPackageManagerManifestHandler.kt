/*
 * Registers one parsed Swift package manifest into a shared workspace state, so the rest of the
 * workspace can see its targets, products, build settings and source layout. setUpTargets is the
 * entry point. If the package declares pkgConfig or providers, it first adds a synthetic system
 * target and product. It then merges name maps into the state and handles each target in turn: it
 * sets the target type, collects flags, records system-provider and C-header data, runs the
 * configureTarget hook and builds a build target. Source roots and declared sources and excludes
 * are recorded last. The manifest's parent directory is used as the package root throughout.
 */
package com.jetbrains.swift.swiftpm.manifest

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.CommonProcessors
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildConfiguration
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.project.SwiftPackageProject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Open for subclassing, so subclasses can run extra per-target setup through configureTarget;
 * every path in the manifest is resolved against manifest.parent.
 */
open class SwiftPackageManagerManifestHandler(
    val manifest: VirtualFile,
    val project: Project
) {
    open fun setUpTargets(
        state: SwiftPackageManagerWorkspace.State,
        packageInfo: SwiftPackageManifest.Package,
        swiftPackageProject: SwiftPackageProject
    ) {
        // Works on copies so the synthetic target and product can be appended without changing the
        // lists held by packageInfo.
        val ourTargets = packageInfo.targets.toMutableList()
        val ourProducts = packageInfo.products?.toMutableList() ?: mutableListOf()
        // For example, a package "CZlib" with providers gets a target "CZlib" with path
        // "Sources/CZlib" and a library product "CZlib" whose only target is "CZlib".
        val isSystemModule = packageInfo.pkgConfig != null || packageInfo.providers != null
        if (isSystemModule) {
            ourTargets += FakeTarget(
                name = packageInfo.name,
                providers = packageInfo.providers ?: emptyList()
            )
            ourProducts += FakeProduct(
                name = packageInfo.name
            )
        }

        // Adds an entry mapping the package name to the set of its target names, synthetic target
        // included.
        state.packageTargets = state.packageTargets + (
                ourTargets
                    .map { it.name }
                    .toSet()
                        )
                    .let { packageInfo.name to it }

        // Each product name is paired with the name of the package that declares it.
        state.packageProducts = state.packageProducts + (
                ourProducts
                    .map { it.name to packageInfo.name }
                    .toSet()
                )

        // Each product name is paired with the target names that product contains.
        state.products = state.products + (
                ourProducts
                    .map {
                        it.name to it.targets
                    }
                )

        val manifestIO = VfsUtil.virtualToIoFile(manifest)
        state.manifests[packageInfo.name] = manifestIO

        // Per-target steps run in this order so that configureTarget, which runs last, sees the
        // build settings, system data and C include data already recorded for targetId.
        state.targets = state.targets + ourTargets.map { targetInfo ->
            val targetType = determineTargetType(targetInfo, manifest.parent, isSystemModule)
            val targetId = SwiftPackageManagerTargetId(packageInfo.name, targetInfo.name)
            // Null when the target has no resolvable source root; collectBuildSettings then skips
            // header search paths.
            val targetRoot = targetInfo.getSourceRoot(manifest.parent)?.let { VfsUtil.virtualToIoFile(it) }

            collectBuildSettings(
                state,
                targetId,
                targetInfo,
                targetRoot
            )

            if (targetInfo.isSystem) {
                configureSystemTarget(state, targetId, targetInfo.providers)
            }
            configureCTargetIfNeeded(state, manifest.parent, targetInfo, targetId)
            configureTarget(state, targetId)

            // The build target is named after the IDE project, not the target. productName is the
            // first product listing this target, or null. The configuration is added inside also
            // because it needs the finished target t.
            targetId to SwiftPackageManagerBuildTarget(
                id = targetId,
                name = project.name,
                targetInfo = targetInfo,
                packageManifest = manifestIO,
                buildConfigurations = mutableListOf(),
                targetType = targetType,
                productName = ourProducts.firstOrNull { targetInfo.name in it.targets }?.name,
            ).also { t ->
                t.buildConfigurations += SwiftPackageManagerBuildConfiguration(t, swiftPackageProject.buildRoot)
            }
        }.toMap()

        // Targets without a resolvable source root are left out here.
        state.targetSourceRoots += ourTargets.getTargetsSourceRoots(packageInfo)

        setupDeclaredSourcesAndExclude(ourTargets, packageInfo, state)
    }

    /**
     * Maps each declared source path and each excluded path to the ids of the targets that claim
     * it. A target with no sources list claims its whole root, and a path claimed by several
     * targets collects all their ids. For example, root /p/Sources/T with sources ["a.swift"]
     * records /p/Sources/T/a.swift for T.
     */
    private fun setupDeclaredSourcesAndExclude(
        ourTargets: List<SwiftPackageManifest.Target>,
        packageInfo: SwiftPackageManifest.Package,
        state: SwiftPackageManagerWorkspace.State
    ) {
        ourTargets.forEach { target ->
            val targetRoot = target.getSourceRoot(manifest.parent)?.let { VfsUtil.virtualToIoFile(it) } ?: return@forEach
            val declaredSources = target.sources?.map { targetRoot.resolve(it) } ?: listOf(targetRoot)
            val declaredExclude = target.exclude?.map { targetRoot.resolve(it) } ?: emptyList()

            val targetId = SwiftPackageManagerTargetId(packageInfo.name, target.name)
            declaredSources.forEach { sourceFileOrDir ->
                state.declaredSources.computeIfAbsent(sourceFileOrDir) { CopyOnWriteArrayList() }.add(targetId)
            }
            declaredExclude.forEach { exclude ->
                state.declaredExcludes.computeIfAbsent(exclude) { CopyOnWriteArrayList() }.add(targetId)
            }
        }
    }

    /**
     * Pairs each target id with its source root as a java.io.File, dropping targets whose root
     * cannot be resolved.
     */
    private fun List<SwiftPackageManifest.Target>.getTargetsSourceRoots(packageInfo: SwiftPackageManifest.Package): List<Pair<SwiftPackageManagerTargetId, File>> {
        return mapNotNull { targetInfo ->
            val rootIO = targetInfo
                .getSourceRoot(manifest.parent)
                ?.let { VfsUtil.virtualToIoFile(it) }
                ?: return@mapNotNull null

            SwiftPackageManagerTargetId(packageInfo.name, targetInfo.name) to rootIO
        }
    }

    /**
     * Types are checked in this order: test, system, explicit executable. Any other target is
     * EXECUTABLE only if its source root contains main.swift, main.cpp or main.c. A missing source
     * root makes every findChild null, so such targets become LIBRARY.
     */
    private fun determineTargetType(
        targetInfo: SwiftPackageManifest.Target,
        packageRoot: VirtualFile,
        isSystemModule: Boolean
    ): SwiftPackageManagerBuildTarget.TargetType {
        val targetDir = targetInfo.getSourceRoot(packageRoot)
        return when {
            targetInfo.isTest -> SwiftPackageManagerBuildTarget.TargetType.TEST
            targetInfo.isSystem -> SwiftPackageManagerBuildTarget.TargetType.SYSTEM_LIBRARY
            targetInfo.isExplicitlyExecutable -> SwiftPackageManagerBuildTarget.TargetType.EXECUTABLE
            else -> {
                val isCTarget = targetInfo.resolvePublicIncludesDirectory(packageRoot) != null
                // A target with no source root is expected for C targets and system modules, so
                // the log is written only in other cases.
                if (targetDir == null && !isCTarget && !isSystemModule) {
                    SwiftPackageManagerLog.LOG.info("Source root for target '${targetInfo.name}' is null")
                }
                if (
                    targetDir?.findChild("main.swift") == null &&
                    targetDir?.findChild("main.cpp") == null &&
                    targetDir?.findChild("main.c") == null
                ) {
                    SwiftPackageManagerBuildTarget.TargetType.LIBRARY
                } else {
                    SwiftPackageManagerBuildTarget.TargetType.EXECUTABLE
                }
            }
        }
    }

    /**
     * Runs last for each target; the default does nothing.
     */
    protected open fun configureTarget(
        state: SwiftPackageManagerWorkspace.State,
        targetId: SwiftPackageManagerTargetId
    ) {
        // Override this method to configure target
    }

    private fun configureSystemTarget(
        state: SwiftPackageManagerWorkspace.State,
        targetId: SwiftPackageManagerTargetId,
        providers: List<SwiftPackageManifest.SystemPackageProvider>?
    ) {
        state.systemTargetsIds.add(targetId)
        // A null provider list is stored as empty, so readers of systemTargetsProviders get a list
        // for every system target.
        state.systemTargetsProviders[targetId] = providers ?: emptyList()
    }

    /**
     * Handles only HeaderSearchPath (when the target has a root) and Define settings; other kinds
     * are ignored. The entry for targetId is always overwritten, even when both lists end up
     * empty.
     */
    private fun collectBuildSettings(
        state: SwiftPackageManagerWorkspace.State,
        targetId: SwiftPackageManagerTargetId,
        targetInfo: SwiftPackageManifest.Target,
        targetRoot: File?
    ) {
        // canonicalPath removes segments such as ".." so header paths are absolute and normalized.
        fun File.resolvePath(relativePath: String) = resolve(relativePath).canonicalPath

        val buildSettingsForCompiler = mutableListOf<SwiftPackageManagerWorkspace.State.ConditionalBuildSettings>()
        val buildSettingsForSwift = mutableListOf<SwiftPackageManagerWorkspace.State.ConditionalBuildSettings>()
        for (setting in targetInfo.settings) {
            val platformNamesFromCondition = setting.condition?.platformNames
            // An empty platform list is stored the same way as a missing one, as null.
            val platformNames = if (platformNamesFromCondition == null || platformNamesFromCondition.isEmpty()) {
                null
            } else {
                platformNamesFromCondition
            }
            val configuration = setting.condition?.config
            val languageId = setting.tool
            val settingsKind: SwiftPackageManifest.ToolSettings.Kind = setting.parseKind()
            val settingsValue = setting.extractValue()
            if (settingsKind == SwiftPackageManifest.ToolSettings.Kind.HeaderSearchPath && targetRoot != null) {
                // For example, "include" under root /p/Sources/T becomes the flags
                // "--include-directory" and "/p/Sources/T/include".
                val paths = settingsValue.mapNotNull { path -> targetRoot.resolvePath(path) }
                val args = paths.flatMap { path ->
                    listOf(
                        "--include-directory",
                        path
                    )
                }
                val buildSettings = SwiftPackageManagerWorkspace.State.ConditionalBuildSettings(
                    platformId = platformNames,
                    buildConfiguration = configuration,
                    flags = args
                )
                addBuildSettingsForLanguage(languageId, buildSettings, buildSettingsForCompiler, buildSettingsForSwift)
            } else if (settingsKind == SwiftPackageManifest.ToolSettings.Kind.Define) {
                // Each defined value is passed with "-D" through CidrSwitchBuilder.addAllRaw, and
                // the resulting arguments of all values are joined into one flag list.
                val args = settingsValue.flatMap { CidrSwitchBuilder().addAllRaw(listOf("-D", it)).args }
                val buildSettings = SwiftPackageManagerWorkspace.State.ConditionalBuildSettings(
                    platformId = platformNames,
                    buildConfiguration = configuration,
                    flags = args
                )
                addBuildSettingsForLanguage(languageId, buildSettings, buildSettingsForCompiler, buildSettingsForSwift)
            }
        }
        state.targetToBuildSettings[targetId] = SwiftPackageManagerWorkspace.State.BuildSettings(
            cTargetBuildSettings = buildSettingsForCompiler,
            swiftTargetBuildSettings = buildSettingsForSwift
        )
    }

    /**
     * C and C++ settings share the compiler list, and Swift settings go to the Swift list. Any
     * other tool name is logged as a warning and its settings are dropped.
     */
    private fun addBuildSettingsForLanguage(
        languageId: String,
        buildSettings: SwiftPackageManagerWorkspace.State.ConditionalBuildSettings,
        buildSettingsForCompiler: MutableList<SwiftPackageManagerWorkspace.State.ConditionalBuildSettings>,
        buildSettingsForSwift: MutableList<SwiftPackageManagerWorkspace.State.ConditionalBuildSettings>
    ) {
        when (languageId) {
            "c" -> buildSettingsForCompiler.add(buildSettings)
            "cxx" -> buildSettingsForCompiler.add(buildSettings)
            "swift" -> buildSettingsForSwift.add(buildSettings)
            else -> SwiftPackageManagerLog.LOG.warn("Unknown build setting tool $languageId")
        }
    }

    private fun configureCTargetIfNeeded(
        state: SwiftPackageManagerWorkspace.State,
        packageRoot: VirtualFile,
        targetInfo: SwiftPackageManifest.Target,
        targetId: SwiftPackageManagerTargetId,
    ) {
        val includeDir = targetInfo.resolvePublicIncludesDirectory(packageRoot)
        // The entry is created before the early return, so every target gets an include-dir list
        // in the state, even an empty one.
        val targetIncludeDirs = state.cTargetsIncludeDirs.computeIfAbsent(targetId) { mutableListOf() }
        if (includeDir == null) return
        val file = VfsUtil.virtualToIoFile(includeDir) ?: return
        targetIncludeDirs.add(file)
        // If the public include directory has module.modulemap, that file is recorded and header
        // collection is skipped.
        val modulemap = includeDir.findChild("module.modulemap")
        if (modulemap != null) {
            // Keyed by target name only, not by the full target id.
            state.cTargetsModuleMaps[targetId.targetName] = VfsUtilCore.virtualToIoFile(modulemap)
            return
        }
        // Collects every non-directory file under the include directory whose path
        // OCFileTypeHelpers recognizes as a header.
        val headers = object : CommonProcessors.CollectProcessor<VirtualFile>() {
            override fun accept(t: VirtualFile): Boolean =
                !t.isDirectory && OCFileTypeHelpers.isHeaderFile(t.path)
        }
        VfsUtil.processFilesRecursively(includeDir, headers)
        state.cTargetsHeaders[targetId] = headers.results.map { VfsUtil.virtualToIoFile(it) }
    }

    /**
     * Synthetic target standing in for a system-module package. isSystem is true, so
     * determineTargetType returns SYSTEM_LIBRARY and setUpTargets calls configureSystemTarget for
     * it.
     */
    class FakeTarget(
        override val name: String,
        override val providers: List<SwiftPackageManifest.SystemPackageProvider>,
        override val settings: List<SwiftPackageManifest.ToolSettings> = emptyList(),
    ) : SwiftPackageManifest.Target {
        override var isTest: Boolean = false
            private set
        override val isSystem: Boolean = true
        override val dependencies: List<SwiftPackageManifest.TargetDependency> = emptyList()

        @NlsSafe
        override val path: String = "Sources/${name}"
    }

    /**
     * Synthetic library product whose only target is the same-named FakeTarget.
     */
    class FakeProduct(
        override val name: String
    ) : SwiftPackageManifest.Product {
        override val targets: List<String> = listOf(name)
        override val isLibrary: Boolean = true
        override val isExecutable: Boolean = false
    }
}
