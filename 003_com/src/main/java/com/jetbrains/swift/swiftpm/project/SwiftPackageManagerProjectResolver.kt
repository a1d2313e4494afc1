/*
 * Imports a Swift Package Manager package into the IDE's external-system project model.
 * resolveProjectInfo first checks that a SwiftPM binary and a compiler of at least 5.5.0 are
 * available, then registers a cancellable progress indicator for the task. resolveProject then
 * resolves or updates dependencies and rebuilds the workspace state from target info. It also
 * registers resolve configurations for manifests and targets, and reports each stage to the
 * listener as a start/finish event pair. Target sources are gathered by walking the virtual file
 * system from the declared source paths while skipping excluded paths. runningTasks links
 * resolveProjectInfo to cancelTask, and alreadyNotified keeps setup error notifications from
 * repeating across calls.
 */
package com.jetbrains.swift.swiftpm.project

import com.intellij.build.BuildContentManager
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.externalSystem.importing.ProjectResolverPolicy
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ExternalSystemException
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemFinishEventImpl
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemStartEventImpl
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemTaskExecutionEvent
import com.intellij.openapi.externalSystem.model.task.event.FailureImpl
import com.intellij.openapi.externalSystem.model.task.event.FailureResultImpl
import com.intellij.openapi.externalSystem.model.task.event.SuccessResultImpl
import com.intellij.openapi.externalSystem.model.task.event.TaskOperationDescriptorImpl
import com.intellij.openapi.externalSystem.service.ImportCanceledException
import com.intellij.openapi.externalSystem.service.project.ExternalSystemProjectResolver
import com.intellij.openapi.module.ModuleTypeManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.external.system.model.ExternalModule
import com.jetbrains.cidr.external.system.model.impl.ExternalModuleImpl
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.packageManager
import com.jetbrains.swift.swiftpm.SwiftPackageManagerConstants.SYSTEM_ID
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.actions.SwiftPackageManagerInstallSystemPackageAction
import com.jetbrains.swift.swiftpm.actions.SwiftPackageManagerResolveListener
import com.jetbrains.swift.swiftpm.codeinsight.resolve.system.SwiftPackageManagerSystemModuleResolver
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerExecutionSettings
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest.Target
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectResolverPolicy.DependenciesPolicy.RESOLVE
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectResolverPolicy.DependenciesPolicy.UPDATE
import com.jetbrains.swift.swiftpm.settings.SwiftPackageManagerConfigurable
import com.jetbrains.swift.swiftpm.toolchain.SwiftToolchainLayout
import kotlin.io.resolve
import org.jetbrains.annotations.Nls
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Resolver for the SwiftPM external system; one instance holds the running-task map and the
 * one-time notification flag for all the tasks it serves.
 */
class SwiftPackageManagerProjectResolver : ExternalSystemProjectResolver<SwiftPackageManagerExecutionSettings> {

  override fun resolveProjectInfo(
    id: ExternalSystemTaskId,
    projectPath: String,
    isPreviewMode: Boolean,
    settings: SwiftPackageManagerExecutionSettings?,
    resolverPolicy: ProjectResolverPolicy?,
    listener: ExternalSystemTaskNotificationListener,
  ): DataNode<ProjectData>? {
    // Preview mode is not supported, so it throws instead of returning partial project data.
    if (isPreviewMode) {
      throw ExternalSystemException()
    }

    // A task id that maps to no open project yields null, and nothing is imported.
    val project = id.findProject() ?: return null
    val compilerSettings = SwiftCompilerSettings.getInstance()
    // A missing SwiftPM binary is only logged when AppCode is present (as an error in unit-test
    // mode, otherwise as a warning); elsewhere a notification with a settings link is shown. Both
    // paths return null.
    if (compilerSettings.packageManager == null) {
      if (PluginUtils.hasAppCode()) {
        val message = "failed to find SwiftPM binary in the Swift toolchain at " + SwiftCompilerSettings.getInstance().getSwiftToolchainDir()
        if (ApplicationManager.getApplication().isUnitTestMode()) {
          SwiftPackageManagerLog.LOG.error(message)
        } else {
          SwiftPackageManagerLog.LOG.warn(message)
        }
      } else {
        notifyToolchainNotConfigured(project)
      }
      return null
    }
    val compilerVersion: Version = SwiftCompilerSettings.getCompilerVersion()
    // The check is a strict lower bound: a 5.4.2 compiler notifies and returns null, while 5.5.0
    // itself passes.
    val minimalVersion = Version(5, 5, 0)
    if (compilerVersion < minimalVersion) {
      notifyOutdatedCompilerVersion(project, compilerVersion, minimalVersion)
      return null
    }
    // A policy of another type, or a null policy, falls back to the SwiftPM default policy.
    val resolverPolicy = resolverPolicy as? SwiftPackageManagerProjectResolverPolicy
                         ?: SwiftPackageManagerProjectResolverPolicy.default()
    val projectManager = SwiftPackageManagerWorkspace.getInstance(project)
    var result: DataNode<ProjectData>? = null
    try {
      // The indicator is registered before resolving starts so cancelTask can find it by task id
      // while the work runs.
      val indicator = ProgressIndicatorBase()
      runningTasks[id] = indicator
      result = resolveProject(id, project, projectPath, resolverPolicy, listener, indicator)
    }
    catch (e: Throwable) {
      // Every failure is recorded on the workspace before it is rethrown. Cancellations become a
      // generic import-failed message, and other errors are wrapped with their cause.
      projectManager.registerReloadError(e)
      when (e) {
        is ImportCanceledException, is ProcessCanceledException -> throw ExternalSystemException(SwiftPackageManagerBundle.message("import.project.failed"))
        else -> throw ExternalSystemException(e)
      }
    }
    finally {
      // Removal in finally keeps finished or failed tasks out of the map, so a late cancelTask
      // call finds nothing to cancel.
      runningTasks.remove(id)
    }
    return result
  }

  private fun resolveProject(taskId: ExternalSystemTaskId, project: Project, projectPath: String, policy: SwiftPackageManagerProjectResolverPolicy, listener: ExternalSystemTaskNotificationListener, indicator: ProgressIndicator): DataNode<ProjectData>? {
    val projectPathIO = File(projectPath)
    // A file path such as a manifest path uses its parent directory as the project root; a
    // non-directory path with no parent throws.
    val projectDirIO = if (projectPathIO.isDirectory) projectPathIO else projectPathIO.parentFile ?: throw IllegalArgumentException(
      SwiftPackageManagerBundle.message("invalid.project.path"))
    // Activating the build tool window is deferred until the project is initialized, so it can't
    // run against a half-opened project.
    StartupManager.getInstance(project).runWhenProjectIsInitialized {
      BuildContentManager.getInstance(project).orCreateToolWindow.activate(null, false)
    }

    val name = project.name
    val projectData = ProjectData(SYSTEM_ID, name, projectDirIO.path, projectDirIO.path)
    val projectInfoNode = DataNode<ProjectData>(ProjectKeys.PROJECT, projectData, null)

    val ideaFolderPath = File(projectDirIO.path, ".idea")
    // One module named after the project is created, with .idea as its file directory and the
    // original path as its external config path.
    val moduleInfoNode =
      projectInfoNode.createChild(ProjectKeys.MODULE, ModuleData(name, SYSTEM_ID, ModuleTypeManager.getInstance().getDefaultModuleType().getId(), name, ideaFolderPath.path, projectPath))
    val swiftProjectManager = SwiftPackageManagerWorkspace.getInstance(project)

    // The policy picks both the progress title key and, below, which workspace call runs; both
    // when expressions cover the two policy values.
    val spmMode = when (policy.dependenciesPolicy) {
      RESOLVE -> "resolve.project"
      UPDATE -> "update.project"
    }
    performOperationWithProgress("project-resolve", SwiftPackageManagerBundle.message(spmMode), taskId, listener) { operationListener ->
      when (policy.dependenciesPolicy) {
        // With no swiftPackageProject, the safe call does nothing and the step is still reported
        // as successful.
        RESOLVE -> swiftProjectManager.swiftPackageProject?.resolveDependencies(operationListener, indicator)
        UPDATE -> swiftProjectManager.swiftPackageProject?.updateDependencies(operationListener, indicator)
      }
    }
    val projectConfigurationsHelper = SwiftPackageManagerResolveConfigurationHelper.getInstance(project)
    // Workspace state is imported inside the helper's resolveProjectConfigurations block, and the
    // configurations it returns are attached to the module.
    val externalModuleConfiguration = projectConfigurationsHelper.resolveProjectConfigurations {
      importWorkspaceStateWithProgress(taskId, project, swiftProjectManager, listener, indicator)
    }
    // A null state means there was no package project, so the built node is discarded and null is
    // returned.
    if (swiftProjectManager.state == null) return null
    moduleInfoNode.createChild(ExternalModule.OC_MODULE_KEY, ExternalModuleImpl(externalModuleConfiguration.toMutableSet()))

    // Run configurations are set up only after a successful import with non-null state.
    setUpRunConfigurations(swiftProjectManager)
    return projectInfoNode
  }

  private fun setUpRunConfigurations(workspace: SwiftPackageManagerWorkspace) {
    // Deferred with invokeLater; if the project is disposed by the time it runs, setup is skipped.
    ApplicationManager.getApplication().invokeLater {
      if (workspace.project.isDisposed) return@invokeLater
      workspace.setUpRunConfigurations()
    }
  }

  private fun reportTaskFinish(id: ExternalSystemTaskId, operationId: String, startTaskOperationDescriptor: TaskOperationDescriptorImpl, successfullyFinished: Boolean, wasCancelled: Boolean, listener: ExternalSystemTaskNotificationListener) {
    val startTime = startTaskOperationDescriptor.eventTime
    val endTime = System.currentTimeMillis()
    // Success yields a success result. A failure carries one cancellation entry when wasCancelled
    // is set, and an empty failure list otherwise.
    val resultImpl = when (successfullyFinished) {
      true -> SuccessResultImpl(startTime, endTime, true)
      else -> FailureResultImpl(startTime, endTime, listOfNotNull(when {
        wasCancelled -> FailureImpl(null, SwiftPackageManagerBundle.message("import.operation.canceled"), emptyList())
        else -> null
      }))
    }
    // The finish event reuses the start descriptor, whose eventTime is the start time, so the
    // listener pairs it with the start event sent under the same operationId.
    val importFinishEvent = ExternalSystemFinishEventImpl(operationId, null, startTaskOperationDescriptor, resultImpl)
    listener.onStatusChange(ExternalSystemTaskExecutionEvent(id, importFinishEvent))
  }

  /**
   * Wraps one stage in start and finish events that share an operationId. The finish event is sent
   * from finally, so every start gets a finish even when the operation throws, and the exception
   * still propagates.
   */
  private inline fun <T> performOperationWithProgress(operationName: String, @Nls taskDisplayTitle: String, taskId: ExternalSystemTaskId, listener: ExternalSystemTaskNotificationListener, operation: (SwiftPackageManagerResolveListener) -> T): T {
    // The random suffix keeps repeated runs of the same stage distinct, for example
    // "project-resolve:" followed by a fresh UUID each time.
    val operationId = "$operationName:${UUID.randomUUID()}"
    val startTaskOperationDescriptor = TaskOperationDescriptorImpl(taskDisplayTitle, System.currentTimeMillis(), operationName)
    val importStartEvent = ExternalSystemStartEventImpl(operationId, null, startTaskOperationDescriptor)
    listener.onStatusChange(ExternalSystemTaskExecutionEvent(taskId, importStartEvent))
    val operationListener = SwiftPackageManagerResolveListener(taskId, operationId, listener)
    var successfullyFinished = false
    var wasCancelled = false
    try {
      val result = operation(operationListener)
      successfullyFinished = true
      return result
    }
    catch (e: Throwable) {
      // Failures are logged as errors only in headless environments; the exception is rethrown
      // either way.
      if (ApplicationManager.getApplication().isHeadlessEnvironment) {
        SwiftPackageManagerLog.LOG.error("SwiftPM project loading operation failed: $operationName", e)
      }
      // Only the two cancellation types set wasCancelled; any other Throwable is reported as a
      // plain failure.
      wasCancelled = e is ImportCanceledException || e is ProcessCanceledException
      throw e
    }
    finally {
      reportTaskFinish(taskId, operationId, startTaskOperationDescriptor, successfullyFinished, wasCancelled, listener)
    }
  }

  /**
   * Follows the same start/finish reporting pattern as performOperationWithProgress, written out
   * inline for the "project-import" stage.
   */
  private fun importWorkspaceStateWithProgress(taskId: ExternalSystemTaskId, project: Project, workspace: SwiftPackageManagerWorkspace, listener: ExternalSystemTaskNotificationListener, indicator: ProgressIndicator) {
    val operationName = "project-import"
    val operationId = "$operationName:${UUID.randomUUID()}"
    val taskDisplayTitle = SwiftPackageManagerBundle.message("import.project")
    val startTaskOperationDescriptor = TaskOperationDescriptorImpl(taskDisplayTitle, System.currentTimeMillis(), operationName)
    val importStartEvent = ExternalSystemStartEventImpl(operationId, null, startTaskOperationDescriptor)
    listener.onStatusChange(ExternalSystemTaskExecutionEvent(taskId, importStartEvent))
    val operationListener = SwiftPackageManagerResolveListener(taskId, operationId, listener)
    var successfullyFinished = false
    var wasCancelled = false
    try {
      // State is always replaced, and is set to null when there is no package project. A fresh
      // state is filled with target info and then checked for missing system packages before it is
      // assigned.
      workspace.state = workspace.swiftPackageProject?.let { swiftPackageProject ->
        workspace.createState().also {
          swiftPackageProject.collectTargetsInfo(it, swiftPackageProject, indicator)
          it.checkSystemPackagesInstalled()
        }
      }
      // Must follow the state assignment, because addResolveConfigurations reads workspace.state.
      workspace.addResolveConfigurations(project)
      successfullyFinished = true
    }
    catch (e: Throwable) {
      if (ApplicationManager.getApplication().isHeadlessEnvironment) {
        SwiftPackageManagerLog.LOG.error("SwiftPM project loading operation failed: $operationName", e)
      }
      wasCancelled = e is ImportCanceledException || e is ProcessCanceledException
      throw e
    }
    finally {
      reportTaskFinish(taskId, operationId, startTaskOperationDescriptor, successfullyFinished, wasCancelled, listener)
    }
  }

  /**
   * Builds (kind, package) pairs for packages that the kind's resolver reports as not installed;
   * kinds without a resolver add nothing. The pairs are grouped by kind with one notification per
   * kind. For example, if packages a and b share a kind and only b is missing, one notification
   * lists [b].
   */
  private fun SwiftPackageManagerWorkspace.State.checkSystemPackagesInstalled() {
    systemTargetsProviders.values.flatten()
      .flatMap { provider ->
        SwiftPackageManagerSystemModuleResolver.getInstance(provider.kind)?.let { resolver ->
          provider.packages.mapNotNull { name ->
            when (!resolver.isInstalled(name)) {
              true -> provider.kind to name
              else -> null
            }
          }
        } ?: emptyList()
      }
      .groupBy({ it.first }, { it.second })
      .forEach { (systemKind, systemPackages) ->
        when {
          systemPackages.isNotEmpty() -> SwiftPackageManagerInstallSystemPackageAction.createNotification(systemKind, systemPackages).let(Notifications.Bus::notify)
        }
      }
  }

  /**
   * Returns silently when there is no state, but throws when state exists without a package
   * project.
   */
  private fun SwiftPackageManagerWorkspace.addResolveConfigurations(project: Project) {
    val workspaceState = this@addResolveConfigurations.state ?: return
    val packageProject = swiftPackageProject ?: throw IllegalStateException("no SwiftPM project")
    val resolveConfigurationHelper = SwiftPackageManagerResolveConfigurationHelper.getInstance(project)
    // Manifest configurations are registered before any target configuration.
    addManifestResolveConfiguration(resolveConfigurationHelper)
    allBuildTargets(this).forEach { target ->
      val targetId = target.targetId
      val targetSources = workspaceState.collectSources(targetId)
      // System and plugin targets get their collected sources unchanged. Other targets also get
      // the resource_bundle_accessor.swift path under their derived sources directory; only the
      // path is built here, and whether the file exists is not checked.
      when {
        target.targetInfo.isSystem -> resolveConfigurationHelper.addSystemConfiguration(targetId, targetSources)
        target.targetInfo.isPlugin -> resolveConfigurationHelper.addPluginConfiguration(targetId, targetSources)
        else -> {
          packageProject.getDerivedSourcesDir(targetId).resolve("resource_bundle_accessor.swift").let {
            resolveConfigurationHelper.addSourceConfiguration(targetId, targetSources + it)
          }
        }
      }
    }
  }

  private fun SwiftPackageManagerWorkspace.addManifestResolveConfiguration(resolveConfigurationHelper: SwiftPackageManagerResolveConfigurationHelper) {
    val manifests = this@addManifestResolveConfiguration.state?.manifests ?: return
    for ((packageName, location) in manifests) {
      // Each package in the manifests map gets one manifest configuration, keyed by a
      // manifest-specific target id built from the package name.
      val targetId: SwiftPackageManagerTargetId = SwiftPackageManagerTargetId.forManifest(packageName)
      resolveConfigurationHelper.addManifestConfiguration(targetId, location)
    }
  }

  /**
   * Returns an empty set when the target, its package's manifest, or the manifest's parent
   * directory is missing.
   */
  private fun SwiftPackageManagerWorkspace.State.collectSources(targetId: SwiftPackageManagerTargetId): Set<File> {
    val targetInfo = targets[targetId]?.targetInfo ?: return emptySet()
    val manifest = manifests[targetId.packageName] ?: return emptySet()
    val packageRoot = manifest.parentFile ?: return emptySet()
    // When a target declares no sources or an empty list, "." is used, so the whole target source
    // root is walked.
    val sourcesOrSourceRoots = collectDeclaredTargetFiles(packageRoot, targetInfo) { it.sources?.takeIf { it.isNotEmpty() } ?: listOfNotNull(".") }.toSet()
    // Excluded paths are resolved against the same target root as the sources, and paths that
    // aren't found are dropped.
    val excludeFiles = collectDeclaredTargetFiles(packageRoot, targetInfo, Target::exclude).toSet()
    // The VFS walk runs inside a read action.
    return runReadAction { collectSources(sourcesOrSourceRoots, excludeFiles) }
  }

  /**
   * Walks each source file or root recursively and collects non-header sources. Headers never
   * count as C sources and are never returned. The result is kept only when exactly one of the C
   * or Swift flags is set: a.c plus b.swift yields an empty set, x.h plus y.swift yields
   * {y.swift}, and headers alone yield an empty set.
   */
  private fun collectSources(sourcesOrSourceRoots: Set<VirtualFile>, excluded: Set<VirtualFile>): Set<File> {
    var isCTarget = false
    var isSwiftTarget = false
    val result = mutableSetOf<File>()
    for (sourceFileOrRootDirectory in sourcesOrSourceRoots) {
      VfsUtil.visitChildrenRecursively(sourceFileOrRootDirectory, object : VirtualFileVisitor<Any>() {
        override fun visitFile(source: VirtualFile): Boolean {
          return when {
            // Returning false stops descent, so an excluded directory hides its whole subtree;
            // both an exact match and an excluded ancestor count.
            source in excluded || excluded.any { VfsUtil.isAncestor(it, source, false) } -> false
            else -> {
              val sourceFileName = source.name
              when {
                source.isDirectory -> true
                // Files without an extension and dot-files are skipped, but true is returned so
                // the walk continues.
                source.extension.isNullOrBlank() || sourceFileName.startsWith(".") -> true
                else -> {
                  val languageKind = OCFileTypeHelpers.getLanguageKind(sourceFileName)
                  // Any non-header counts here, so Swift files are also added to the result below;
                  // only the C flag needs the C language kind.
                  val isCTargetSource = !OCFileTypeHelpers.isHeaderFile(sourceFileName)
                  // The C flag is set only by a non-header file whose language kind is a C kind.
                  isCTarget = isCTarget || (isCTargetSource && languageKind is CLanguageKind)
                  isSwiftTarget = isSwiftTarget || FileUtil.extensionEquals(source.path, "swift")
                  if (isCTargetSource) result += VfsUtil.virtualToIoFile(source)
                  true
                }
              }
            }
          }
        }
      })
    }
    // Sources are kept only when the target is purely C or purely Swift
    return if (isCTarget xor isSwiftTarget) result else emptySet()
  }

  private fun collectDeclaredTargetFiles(packageRootDir: File, targetInfo: Target, declaredFilePathsExtractor: (Target) -> List<String>?): Set<VirtualFile> {
    // Resolves the package root through the VFS with refresh on, inside a write action that the
    // caller waits for.
    val packageRoot = WriteAction.computeAndWait<VirtualFile, Throwable> { VfsUtil.findFile(packageRootDir.toPath(), true) }
    val targetRootDir = targetInfo.getSourceRoot(packageRoot)
    // An extractor that returns null is treated as declaring no paths.
    val declaredFiles = declaredFilePathsExtractor(targetInfo).orEmpty()
    val result = WriteAction.computeAndWait<Set<VirtualFile>, Throwable> {
      val declaredVirtualFiles = mutableSetOf<VirtualFile>()
      val targetRootDirIo = targetRootDir?.let(VfsUtil::virtualToIoFile)
      if (targetRootDirIo != null) {
        for (relativePath in declaredFiles) {
          // Relative paths are taken from the target source root; paths not found are dropped. If
          // there is no source root, the result is empty.
          VfsUtil.findFileByIoFile(File(targetRootDirIo, relativePath), true)?.let { declaredVirtualFiles += it }
        }
      }
      declaredVirtualFiles
    }
    // Each found file is refreshed asynchronously and recursively after the write action ends.
    result.forEach { it.refresh(true, true) }
    return result
  }

  companion object {
    /**
     * Returns an empty list when the workspace has no state.
     */
    fun allBuildTargets(workspace: SwiftPackageManagerWorkspace): Collection<SwiftPackageManagerBuildTarget> =
      workspace.state?.targets?.values ?: emptyList()
  }

  override fun cancelTask(taskId: ExternalSystemTaskId, listener: ExternalSystemTaskNotificationListener): Boolean {
    // Removes the task's indicator and cancels it; an unknown or finished task id is a no-op, and
    // the call returns true in both cases.
    runningTasks.remove(taskId)?.cancel()
    return true
  }

  /**
   * Shared between resolveProjectInfo, which adds and removes entries, and cancelTask, which
   * removes and cancels them.
   */
  private val runningTasks = ConcurrentHashMap<ExternalSystemTaskId, ProgressIndicator>()

  /**
   * One flag is shared by both notify methods and is never reset. After either notification has
   * been shown, neither appears again for this resolver instance, though logging still happens.
   */
  private var alreadyNotified: Boolean = false

  private fun notifyToolchainNotConfigured(project: Project) {
    val currentToolchainPath = SwiftToolchainLayout.TOOLCHAIN_PATH
    val message =
      "Toolchain not configured: set via preferences UI or env var (SWIFT_TOOLCHAIN_PATH), current value: $currentToolchainPath"
    if (ApplicationManager.getApplication().isUnitTestMode) {
      SwiftPackageManagerLog.LOG.error(message)
    } else {
      SwiftPackageManagerLog.LOG.warn(message)
    }
    // The flag is read before it is set, so only the first call shows the notification.
    if (!alreadyNotified) {
      val notification = Notification(
        NotificationGroup.createIdWithTitle("Swift Package Manager",
                                            SwiftPackageManagerBundle.message(
                                              "swift.package.manager")),
        SwiftLanguageBundle.message("settings.swift.toolchain.path.invalid"), "",
        NotificationType.ERROR)
      // The attached action opens the SwiftPM settings page for this project.
      notification.addAction(SetUpToolchainAction(project))
      Notifications.Bus.notify(notification, project)
    }
    alreadyNotified = true
  }

  /**
   * Always logs the outdated version as a warning; the notification shows the minimum version in
   * compact form.
   */
  private fun notifyOutdatedCompilerVersion(project: Project, version: Version, minVersion: Version) {
    SwiftPackageManagerLog.LOG.warn("outdated compiler version: $version")
    if (!alreadyNotified) {
      Notifications.Bus.notify(
        Notification(
          NotificationGroup.createIdWithTitle("Swift Package Manager",
                                              SwiftPackageManagerBundle.message("swift.package.manager")),
          SwiftPackageManagerBundle.message("compiler.version.outdated.title"),
          SwiftPackageManagerBundle.message("compiler.version.outdated.message", minVersion.toCompactString()),
          NotificationType.ERROR
        ),
        project
      )
    }
    alreadyNotified = true
  }

  /**
   * A notification action that opens the SwiftPM configurable in the settings dialog for the
   * project it was created with.
   */
  private class SetUpToolchainAction(
    val project: Project,
  ) : DumbAwareAction(
    SwiftPackageManagerBundle.message("toolchain.configure.link")) {
    override fun actionPerformed(e: AnActionEvent) {
      ShowSettingsUtil.getInstance().showSettingsDialog(project, SwiftPackageManagerConfigurable::class.java)
    }
  }
}
