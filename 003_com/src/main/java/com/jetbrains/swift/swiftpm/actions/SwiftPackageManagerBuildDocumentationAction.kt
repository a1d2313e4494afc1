/*
 * Builds DocC documentation for a standalone Swift package in two background stages. The first
 * stage dumps symbol graphs one target at a time and copies each target's files into
 * .build/symbolgraphs/<target>. The second stage starts DocC archive generation for every target.
 * `build` chains the stages through callbacks, so archives are generated only if every dump
 * finished without error, abort, missing output path or cancellation. Both stages walk the same
 * list of (package directory, package, target) triples and split the progress bar into equal
 * per-target shares.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.indicatorRunBlockingCancellable
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskManager
import com.jetbrains.swift.preview.SwiftDoccArchiveWebServerRootsProvider
import com.jetbrains.swift.settings.SwiftDoccSettings
import com.jetbrains.swift.settings.SwiftDoccTargetSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.execution.tasks.SwiftPackageManagerDumpSymbolGraphsTask
import com.jetbrains.swift.swiftpm.execution.tasks.SwiftPackageManagerGenerateDocCArchiveTask
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import org.jetbrains.concurrency.await
import java.io.File
import java.util.UUID

class SwiftPackageManagerBuildDocumentationAction : SwiftPackageManagerAction(SwiftPackageManagerBundle.messagePointer("build.documentation")), DumbAware {
  override fun isAvailable(project: Project): Boolean = Companion.isAvailable(project)

  override fun actionPerformed(project: Project, e: AnActionEvent) {
    build(project)
  }

  companion object {
    fun isAvailable(project: Project): Boolean =
      SwiftPackageManagerWorkspace.getInstance(project).isStandaloneSwiftPackageProject()

    fun build(project: Project, openPreview: Boolean = false) {
      SwiftDoccSettings.getInstance(project, true)
      dumpSymbolGraphs(project) {
        generateDocCArchives(project) { _, target ->
          if (openPreview)
            // The preview opens only when settings exist for this target id; a null result skips
            // it.
            SwiftDoccTargetSettings.getInstance(target.targetId.asString(), project = project)
              ?.let { SwiftDoccArchiveWebServerRootsProvider.openDocCPreviewInBrowser(it) }
        }
      }
    }
  }
}

/**
 * Group 1 takes the rest of the line, e.g. "Files written to /p/.build/g" yields "/p/.build/g".
 */
private val dumpSymbolGraphOuputPathRegex = Regex("Files written to (.+)")

internal fun dumpSymbolGraphs(project: Project, onSuccess: () -> Unit = {}) =
  ProgressManager.getInstance().run(object : Task.Backgroundable(
    project,
    SwiftPackageManagerBundle.message("dump.symbol.graphs.task"),
    true
  ) {
    override fun run(indicator: ProgressIndicator): Unit =
      indicatorRunBlockingCancellable(indicator) {
        indicator.isIndeterminate = false
        indicator.fraction = 0.0
        val taskManager = ProjectTaskManager.getInstance(project)
        val targets = allTargetsWithPackageInfo(project)

        targets.forEach { (packageDir, _, target) ->
          val symbolGraphDumpDirExtractor = RegexBasedTextExtractor(dumpSymbolGraphOuputPathRegex)
          val promise = taskManager.run(
            SwiftPackageManagerDumpSymbolGraphsTask(
              project,
              packageDir,
              target,
              symbolGraphDumpDirExtractor
            )
          )
          // Awaiting here makes the dumps run in sequence, one target after another.
          val result = promise.await()
          // If the output reports several paths, the last one wins.
          val fileDumpPath = symbolGraphDumpDirExtractor.matches.lastOrNull()?.groupValues?.get(1)

          // Dumping accounts for 90% of a target's progress share, copying for the remaining 10%
          indicator.fraction += 0.9 / targets.size

          when {
            result.hasErrors() || result.isAborted || fileDumpPath == null || indicator.isCanceled -> {
              refreshPackageRoots(project)
              // This returns from the whole lambda. The remaining targets are skipped and
              // onSuccess never runs, but package roots are still refreshed.
              return@indicatorRunBlockingCancellable
            }
            else -> {
              copySymbolGraphFilesToTargetDirectory(packageDir, fileDumpPath, target)
              refreshPackageRoots(project)
              indicator.fraction += 0.1 / targets.size
            }
          }
        }
        onSuccess()
      }
  })

private fun copySymbolGraphFilesToTargetDirectory(
  packageDir: File,
  fileDumpPath: String,
  target: SwiftPackageManagerBuildTarget
) {
  // mkdir creates only one level, so packageDir itself must already exist.
  val buildDir = File(packageDir, ".build")
  buildDir.mkdir()
  val swiftPMDumpSymbolGraphDir = File(fileDumpPath)
  val jetBrainsSymbolGraphDir = File(buildDir, "symbolgraphs")
  jetBrainsSymbolGraphDir.mkdir()

  val targetSymbolGraphDir = File(jetBrainsSymbolGraphDir, target.name)
  // This clears files from an earlier run; copyTo does not overwrite by default and would throw on
  // a leftover file.
  targetSymbolGraphDir.deleteRecursively()
  targetSymbolGraphDir.mkdir()
  swiftPMDumpSymbolGraphDir.listFiles()?.forEach {
    if (it.name.startsWith("${target.name}.") || it.name.startsWith("${target.name}@")) {
      it.copyTo(File(targetSymbolGraphDir, it.name))
    }
  }
}

internal fun generateDocCArchives(
  project: Project,
  onSuccess: (SwiftPackageManifest.Package, SwiftPackageManagerBuildTarget) -> Unit
) = ProgressManager.getInstance().run(object : Task.Backgroundable(
  null,
  SwiftPackageManagerBundle.message("progress.title.generating.documentation.archives"),
  true
) {
  override fun run(indicator: ProgressIndicator) {
    indicator.isIndeterminate = false
    indicator.fraction = 0.0

    val taskManager = ProjectTaskManager.getInstance(project)
    val targets = allTargetsWithPackageInfo(project)
    // All archive tasks from this run share one group id.
    val groupId = UUID.randomUUID()
    // Tasks are started without waiting, so run returns once all are scheduled, not when they
    // finish.
    targets.forEach { (packageDir, package_, target) ->
      taskManager.run(SwiftPackageManagerGenerateDocCArchiveTask(project, packageDir, target, groupId))
        .onProcessed {
          // This runs for every finished target, whether it succeeded or failed, so progress
          // reaches 1.0 only after all targets end.
          indicator.fraction += 1.0 / targets.size
          refreshPackageRoots(project)
        }.onSuccess {
          // The callback fires per target, and only for targets that succeeded.
          onSuccess(package_, target)
        }
    }
  }
})

/**
 * Flattens the grouped targets into one triple per target, keeping the order of the packages.
 */
private fun allTargetsWithPackageInfo(project: Project): List<Triple<File, SwiftPackageManifest.Package, SwiftPackageManagerBuildTarget>> =
  allTargetsByPackage(project).flatMap { (packageName, packageInfo, targets) ->
    targets.map { Triple(packageName, packageInfo, it) }
  }
