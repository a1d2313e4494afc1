/*
 * Models the Swift packages embedded in an Xcode workspace as a SwiftPackageProject whose build
 * outputs, derived sources and module cache live under the workspace's derived data directory. The
 * companion's create gathers local package roots from workspace items and from folder references
 * in the PBX projects, plus remote package descriptors, and builds the project only when at least
 * one package was found. Resolving first waits on the Xcode build framework's remote-dependency
 * step and then runs xcodebuild -resolvePackageDependencies. Updating deletes Package.resolved and
 * workspace-state.json, then resolves again. Equality and hashing add the derived data directory,
 * workspace path and remote dependencies to the base class's.
 */
package com.jetbrains.cidr.swiftpm.project

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.externalSystem.service.ImportCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.cidr.execution.AppCodeExecutionTarget
import com.jetbrains.cidr.execution.CidrRunProcessUtil
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.XcodeBuildFramework
import com.jetbrains.cidr.xcode.XcodeBuildService
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile
import com.jetbrains.cidr.xcode.model.XCWorkspaceGroupItem
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.actions.SwiftPackageManagerResolveListener
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import com.jetbrains.swift.swiftpm.project.SwiftPackageProject
import java.io.File
import java.util.HashSet
import java.util.LinkedHashSet

/**
 * The constructor is private, so instances come only from create, which also calls init(). The
 * buildRoot passed to the base is workspaceDerivedDataDir/SourcePackages, so buildRoot.parentFile
 * used below is the derived data directory itself.
 */
class XcodeEmbeddedSwiftPackagesProject private constructor(
    swiftPackageProjectDirs: Set<File>, projectDir: VirtualFile,
    private val workspaceDerivedDataDir: File,
    val remoteDependencies: Set<RemoteSwiftPackageDependencyDescriptor>,
    private val xcWorkspaceFilePath: String?,
    project: Project
) : SwiftPackageProject(
        project = project,
        projectDir = projectDir,
        declaredPackageRoots = swiftPackageProjectDirs,
        buildRoot = File(workspaceDerivedDataDir, "SourcePackages"),
        declaredRemotePackageDependencyUrls = remoteDependencies.mapTo(LinkedHashSet()) { it.url }) {

    override fun getProduct(buildTarget: SwiftPackageManagerBuildTarget, executionTargetSdk: AppleSdkBase): File {
        val targetId = buildTarget.targetId
        // For a target named App this gives <derivedData>/Build/Products/App, and the product is
        // App/App.xctest for a test target or App/App otherwise.
        val subFolderForConfiguration = buildRoot.parentFile.resolve("Build/Products").resolve(targetId.targetName)
        return if (buildTarget.targetInfo.isTest)
            File(subFolderForConfiguration, "${targetId.targetName}.xctest")
        else
            File(subFolderForConfiguration, targetId.targetName)
    }

    // Only AppCode execution targets are accepted; any other ExecutionTarget yields false.
    override fun isCompatible(target: ExecutionTarget) = target is AppCodeExecutionTarget

    override fun resolveDependencies(swiftPackageResolveListener: SwiftPackageManagerResolveListener,
                                     progressIndicator: ProgressIndicator) {

        // Both steps share the same progress indicator, and the xcodebuild resolve starts only
        // after this wait returns.
        XcodeBuildFramework.Companion.getInstance().waitForSwiftRemoteDependencies(project, progressIndicator)
        executeXcodebuildResolve(swiftPackageResolveListener, progressIndicator)
    }

    override fun updateDependencies(listener: SwiftPackageManagerResolveListener, indicator: ProgressIndicator) {
        // getResolvedPackageFile returns null when no file exists, so the delete is skipped in
        // that case.
        getResolvedPackageFile()?.delete()
        // The derived data directory is read from XcodeMetaData inside a read action, not taken
        // from the workspaceDerivedDataDir field. Removing both the pins and the workspace state
        // means the following resolve does not reuse the earlier results.
        runReadAction { XcodeMetaData.getInstance(project).workspaceDerivedDataDir }?.resolve("SourcePackages/workspace-state.json")?.delete()
        resolveDependencies(listener, indicator)
    }

    private fun executeXcodebuildResolve(swiftPackageResolveListener: SwiftPackageManagerResolveListener,
                                         indicator: ProgressIndicator) {
        // The registry flag picks between the "xcode" and "system" source-control providers passed
        // to xcodebuild.
        val scmProvider = if (Registry.`is`("appcode.swiftpm.use.xcode.accounts")) "xcode" else "system"
        val commandLine = GeneralCommandLine()
        commandLine.exePath = Xcode.getInstance().xcodebuildPath
        commandLine.workDirectory = File(projectDir.path)
        commandLine.addParameters("-resolvePackageDependencies",
            "-scmProvider", scmProvider,
            "-IDECustomDerivedDataLocation=${workspaceDerivedDataDir.parent}")
        // With a workspace path, xcodebuild is pointed at that workspace and also given -list;
        // without one it works from projectDir as its working directory.
        if (xcWorkspaceFilePath != null) {
            commandLine.addParameters("-workspace", xcWorkspaceFilePath, "-list")
        }
        val handler = CapturingProcessHandler(commandLine)
        // The resolve listener is attached before the run, so it receives this process's events.
        handler.addProcessListener(swiftPackageResolveListener)

        val out = CidrRunProcessUtil.runProcess(handler, indicator, 0)
        // A cancelled run is reported as ImportCanceledException, so the deferred workspace update
        // below is cleared only after a run that was not cancelled.
        if (out.isCancelled) {
            throw ImportCanceledException()
        }

        XcodeBuildService.Companion.getInstance(project).clearDeferredWorkspaceUpdate(shouldPerformWorkspaceUpdate = true)
    }

    override fun getResolvedPackageFile(): File? {
        val xcodeMetaData = XcodeMetaData.getInstance(project)
        // Resolves to <workspace shared data>/swiftpm/Package.resolved; null when there is no
        // workspace file or no shared data directory.
        val packageResolvedFile =
            xcodeMetaData.workspaceFile?.sharedDataDir?.let { File(it, FileUtil.join("swiftpm", "Package.resolved")) }
        // A path that exists but is not a regular file also yields null.
        return packageResolvedFile?.takeIf { it.isFile }
    }

    override fun getModuleCacheDir(): File {
        return File(XcodeMetaData.getInstance(project).moduleCachePath)
    }

    override fun getDerivedSourcesDir(targetId: SwiftPackageManagerTargetId): File {
        // For package Pkg and target T this gives
        // <derivedData>/Build/Intermediates.noindex/Pkg.build/T/T.build/DerivedSources.
        return buildRoot.parentFile
            .resolve("Build/Intermediates.noindex")
            .resolve("${targetId.packageName}.build")
            .resolve("${targetId.targetName}")
            .resolve("${targetId.targetName}.build")
            .resolve("DerivedSources")
    }

    override fun collectRootsInfo(info: OCRootsSynchronizer.RootsInfo) {
        super.collectRootsInfo(info)
        // Adds projectDir/.build to the explicit exclusions on top of the roots collected by the
        // base class.
        info.explicitExcludeFolders.add(VfsUtil.virtualToIoFile(projectDir).resolve(".build"))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XcodeEmbeddedSwiftPackagesProject) return false
        // Base equality is checked first, then the fields this class adds.
        if (!super.equals(other)) return false

        if (workspaceDerivedDataDir != other.workspaceDerivedDataDir) return false
        if (xcWorkspaceFilePath != other.xcWorkspaceFilePath) return false
        if (remoteDependencies != other.remoteDependencies) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Combines the base hash with each added field using the usual 31 multiplier; a null
        // workspace path contributes 0.
        result = 31 * result + FileUtil.fileHashCode(workspaceDerivedDataDir)
        result = 31 * result + remoteDependencies.hashCode()
        result = 31 * result + (xcWorkspaceFilePath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "XcodeEmbeddedSwiftPackagesProject(projectDir=$projectDir, swiftPackageRoots=$swiftPackageRoots, buildRoot=$buildRoot, workspaceDerivedDataDir=$workspaceDerivedDataDir, remoteDependencies=$remoteDependencies)"
    }

    companion object {
        @JvmStatic
        fun create(
            project: Project,
            projectDirIO: File,
            workspaceDerivedDataDir: File,
            workspaceFile: XCWorkspaceFile?,
            allWorkspacePbxProjects: List<PBXProjectFile>
        ): XcodeEmbeddedSwiftPackagesProject? {
            // Must run with write access; the assertion fails otherwise.
            ApplicationManager.getApplication().assertWriteAccessAllowed()

            val swiftPackageProjectDirs = mutableSetOf<File>()
            // Both collectors add to the same set, so a package directory reached through a PBX
            // reference and through a workspace item is kept once.
            collectNestedSwiftPackages(allWorkspacePbxProjects, swiftPackageProjectDirs)
            collectWorkspaceSwiftPackages(workspaceFile, swiftPackageProjectDirs)
            val remoteDependencies = collectRemoteSwiftPackageDescriptors(allWorkspacePbxProjects)

            val projectDir = VfsUtil.findFileByIoFile(projectDirIO, true)
            // Returns null when projectDir cannot be found or is not a directory, or when neither
            // local nor remote packages were found.
            if (projectDir?.isDirectory != true || (remoteDependencies.isEmpty() && swiftPackageProjectDirs.isEmpty())) {
                return null
            }

            val xcWorkspaceFilePath = workspaceFile?.xcWorkspaceFile?.path
            return XcodeEmbeddedSwiftPackagesProject(swiftPackageProjectDirs, projectDir, workspaceDerivedDataDir, remoteDependencies, xcWorkspaceFilePath, project).also { it.init() }
        }

        private fun collectWorkspaceSwiftPackages(workspaceFile: XCWorkspaceFile?,
                                                  outSwiftPackageProjectDirs: MutableSet<File>) {
            // Project items are skipped. For other items, a directory that is not a virtual group
            // is searched for a package manifest, and the manifest's parent directory becomes the
            // package root.
            workspaceFile?.allItems?.forEach { item ->
                val swiftPackageDir =
                    if (!item.isProject) {
                        item.file?.takeIf { it.isDirectory }
                            ?.takeIf { (item as? XCWorkspaceGroupItem)?.isVirtual != true }
                            ?.let { item.findVirtualFile()?.let(VfsUtil::virtualToIoFile) }
                            ?.let(SwiftPackageManifest::find)
                            ?.parentFile
                    } else {
                        null
                    }

                swiftPackageDir?.let(outSwiftPackageProjectDirs::add)
            }
        }

        private fun collectNestedSwiftPackages(pbxProjectFiles: List<PBXProjectFile>,
                                               outSwiftPackageProjectDirs: MutableSet<File>) {
            // Candidates are folder references, wrapper folders, and references typed "text" whose
            // source tree is SOURCE_ROOT.
            val allDirReferences =
                pbxProjectFiles.asSequence()
                    .flatMap { it.fileReferences.asSequence() }
                    .filter { it.fileType?.isFolder == true || it.fileType?.isWrapperFolder == true ||
                            (it.fileTypeId == "text" && it.sourceTree == "SOURCE_ROOT") }

            allDirReferences.forEach { fileRef ->
                val swiftPackageDir = fileRef.refreshAndFindFile()
                    ?.takeIf { it.isDirectory }
                    ?.let(VfsUtil::virtualToIoFile)
                    ?.let(SwiftPackageManifest::find)
                    ?.parentFile

                swiftPackageDir?.let(outSwiftPackageProjectDirs::add)
            }
        }

        private fun collectRemoteSwiftPackageDescriptors(pbxProjectFiles: List<PBXProjectFile>): Set<RemoteSwiftPackageDependencyDescriptor> {
            val allRemoteSwiftPackageReferences = pbxProjectFiles.asSequence().flatMap { it.remoteSwiftPackageReferences.asSequence() }
            // The hash set removes duplicate descriptors, and references for which create returns
            // null are dropped. Its iteration order also fixes the order of the remote URLs the
            // constructor passes to the base class.
            val destinationSet = HashSet<RemoteSwiftPackageDependencyDescriptor>()
            allRemoteSwiftPackageReferences.forEach {
                RemoteSwiftPackageDependencyDescriptor.create(it)?.let(destinationSet::add)
            }
            return destinationSet
        }
    }
}
