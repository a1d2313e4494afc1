/*
 * Builds DocC documentation for Xcode or Swift package targets, then copies the produced archive
 * into the project. createBuildTask wraps each selected configuration that has DocC target
 * settings into an XcodeBuildDocumentationTask. runBuildTask lets the base action run the build
 * and, on success, works out the archive path. It then starts a cancellable background task that
 * copies the archive under .build/doccarchives in the project directory. When preview is set, that
 * task also opens the DocC preview in a browser.
 */
package com.jetbrains.cidr.actions

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectModelBuildableElement
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.toNioPath
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskManager
import com.intellij.task.impl.ProjectTaskList
import com.intellij.util.io.copyRecursively
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.BuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.SwiftPackageManagerXcodeBuildConfiguration
import com.jetbrains.cidr.execution.build.CidrBuildTargetAction
import com.jetbrains.swift.preview.SwiftDoccArchiveWebServerRootsProvider
import com.jetbrains.swift.settings.SwiftDoccTargetSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildConfiguration
import org.jetbrains.concurrency.Promise
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.createDirectories
import kotlin.io.path.div
import kotlin.io.path.name

/**
 * preview decides whether a browser preview follows the copy; the default only builds and copies.
 */
open class XcodeBuildDocumentationAction(val preview : Boolean = false) : CidrBuildTargetAction() {
  override fun buildText(configuration: RunConfiguration?) = SwiftPackageManagerBundle.message("build.documentation")

  override fun runBuildTask(manager: ProjectTaskManager,
                            context: ProjectTaskContext,
                            task: ProjectTask): Promise<ProjectTaskManager.Result> {
    return super.runBuildTask(manager, context, task).onSuccess {
      // Results from tasks other than XcodeBuildDocumentationTask, or tasks without a project, end
      // the success handler without copying.
      val config = (task as? XcodeBuildDocumentationTask)?.buildableElement as? CidrBuildConfiguration ?: return@onSuccess
      val project = (task as? XcodeBuildDocumentationTask)?.doccSettings?.project ?: return@onSuccess
      val doccArchiveLocation = when (config) {
        is BuildConfiguration -> {
          // The archive is named after the PRODUCT_NAME build setting, so MyKit gives
          // MyKit.doccarchive inside the target build directory.
          val name = config.getBuildSetting("PRODUCT_NAME").string + ".doccarchive"
          config.targetBuildDir?.toPath()?.resolve(name) ?: return@onSuccess
        }
        is SwiftPackageManagerBuildConfiguration -> {
          val configurationBuildDir = SwiftPackageManagerXcodeBuildConfiguration.getConfigurationBuildDir(project, config)
          // Swift package targets use the target name instead, resolved against the configuration
          // build directory; a null directory stops the handler.
          configurationBuildDir?.resolve(config.target.name + ".doccarchive")?.toPath() ?: return@onSuccess
        }
        else -> return@onSuccess
      }

      val title = AppCodeBundle.message("progress.title.build.documentation.xcode")
      // Copying runs off the calling thread as a cancellable background task with no project
      // attached and indeterminate progress.
      ProgressManager.getInstance().run(object : Task.Backgroundable(null, title, true) {
        override fun run(indicator: ProgressIndicator) {
          indicator.isIndeterminate = true
          val projectDirPath = when (config) {
            is BuildConfiguration -> config.projectFile.baseDir.toNioPath()
            is SwiftPackageManagerBuildConfiguration -> {
              val swiftPackageManagerWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
              if (swiftPackageManagerWorkspace.isStandaloneSwiftPackageProject()) {
                // A standalone Swift package uses the parent of its build working directory as the
                // project directory.
                config.buildWorkingDir.parent.toNioPath()
              }
              else {
                // Otherwise the project base path is used; without one, the task returns before
                // copying anything.
                Paths.get(project.basePath ?: return)
              }
            }
            else -> return
          }
          copyDocCArchiveToTargetDirectory(projectDirPath, doccArchiveLocation)
          if (preview) {
            // Cancellation is checked between the copy and the preview, so a cancelled task keeps
            // the copy but does not open the browser.
            indicator.checkCanceled()
            SwiftDoccArchiveWebServerRootsProvider.openDocCPreviewInBrowser((task as XcodeBuildDocumentationTask).doccSettings)
          }
        }
      })
    }
  }

  override fun createBuildTask(project: Project,
                               manager: ProjectTaskManager,
                               buildableElements: List<ProjectModelBuildableElement>): ProjectTask {
    // A single remaining task is returned as is; otherwise, including when none remain, the tasks
    // are combined in a ProjectTaskList.
    return buildableElements
      .mapNotNull { config ->
        val targetName = when (config) {
          is BuildConfiguration -> config.target.id!!.asString()
          is SwiftPackageManagerBuildConfiguration -> config.target.targetId.asString()
          else -> ""
        }
        // Configurations of other kinds get an empty target name, and any configuration whose DocC
        // settings lookup yields null is dropped from the result.
        SwiftDoccTargetSettings.getInstance(targetName, project, true)?.let { XcodeBuildDocumentationTask(config, it) }
      }
      .let { if (it.size == 1) it.first() else ProjectTaskList(it) }
  }
}

/**
 * Copies the archive to projectDir/.build/doccarchives/archive name, creating the parent
 * directories first; for example, MyKit.doccarchive lands in
 * .build/doccarchives/MyKit.doccarchive.
 */
internal fun copyDocCArchiveToTargetDirectory(projectDirPath: Path, doccArchiveLocation: Path) {
  val jetBrainsArchiveDir = projectDirPath / ".build/doccarchives"
  jetBrainsArchiveDir.createDirectories()
  val targetArchiveDir = jetBrainsArchiveDir / doccArchiveLocation.name
  // Any earlier copy is deleted first, so files from a previous build do not remain beside the new
  // ones.
  FileUtil.deleteRecursively(targetArchiveDir)
  doccArchiveLocation.copyRecursively(targetArchiveDir)
}
