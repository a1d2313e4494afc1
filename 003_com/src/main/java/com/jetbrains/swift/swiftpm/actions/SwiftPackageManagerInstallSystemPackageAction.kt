/*
 * Offers installation of missing system packages, either as an action attached to a warning
 * notification or directly through invoke. invoke starts a cancellable background task. For APT it
 * only copies a sudo apt-get install command to the clipboard and posts an information
 * notification. Any other kind launches brew install in a run console through an ad hoc run
 * profile. After brew exits with code zero, code analysis is restarted and all external projects
 * are marked dirty.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionManager
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.runners.ProgramRunner
import com.intellij.icons.AllIcons
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManager
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest.SystemPackageKind
import java.awt.datatransfer.StringSelection
import javax.swing.Icon

class SwiftPackageManagerInstallSystemPackageAction(val kind: SystemPackageKind, private val packageNames: List<String>)
  : SwiftPackageManagerAction(SwiftPackageManagerBundle.messagePointer("system.package.install", kind.executableName)) {

  override fun actionPerformed(project: Project, e: AnActionEvent) = invoke(project, kind, packageNames)

  companion object {
    @NlsSafe
    val SUDO_APT_GET_INSTALL = "sudo apt-get install "

    // The warning's content is the package names joined with the default comma-and-space
    // separator, so names a and b show as "a, b". An install action for the same kind and names is
    // attached to it.
    fun createNotification(kind: SystemPackageKind, packageNames: List<String>): Notification =
      Notification(
        NotificationGroup.createIdWithTitle("Swift Package Manager",
                                            SwiftPackageManagerBundle.message("swift.package.manager")),
        SwiftPackageManagerBundle.message("system.package.missing.multiple"),
        packageNames.joinToString { it },
        NotificationType.WARNING
      ).addAction(SwiftPackageManagerInstallSystemPackageAction(kind, packageNames))

    operator fun invoke(project: Project, kind: SystemPackageKind, packageNames: List<String>) {
      object : Task.Backgroundable(project, SwiftPackageManagerBundle.message("system.package.install.starting"), true) {
        override fun run(indicator: ProgressIndicator) {
          // The APT branch runs nothing itself; it places the command on the clipboard and shows
          // it in a notification. Because the constant ends with a space, names a and b give "sudo
          // apt-get install a b".
          if (kind == SystemPackageKind.APT) {
            val packages = packageNames.joinToString(" ")
            val command = SUDO_APT_GET_INSTALL + packages
            CopyPasteManager.getInstance().setContents(StringSelection(command))
            Notifications.Bus.notify(Notification(
              NotificationGroup.createIdWithTitle("Swift Package Manager",
                                                  SwiftPackageManagerBundle.message("swift.package.manager")),
              SwiftPackageManagerBundle.message("system.package.install.command.copied"),
              command,
              NotificationType.INFORMATION
            ))
          } else {
            // Every kind other than APT is handled as Homebrew. The run profile only supplies a
            // title, an icon and a BrewRunProfileState, and restartRunProfile launches it with the
            // default Run executor.
            val builder = ExecutionEnvironmentBuilder(project, DefaultRunExecutor.getRunExecutorInstance())
              .runProfile(object : RunProfile {
                override fun getName(): String = SwiftPackageManagerBundle.message("system.package.install.brew.title")

                override fun getIcon(): Icon = AllIcons.Actions.Install

                override fun getState(executor: Executor, environment: ExecutionEnvironment): BrewRunProfileState =
                  BrewRunProfileState(project, packageNames)
              })
            ExecutionManager.getInstance(project).restartRunProfile(builder.build())
          }
        }
      }.run {
        // Scheduling goes through ProgressManager, which runs the Backgroundable task with a
        // cancellable progress indicator, as the third constructor argument requests.
        ProgressManager.getInstance().run(this)
      }
    }

    private class BrewRunProfileState(val project: Project, val packageNames: List<String>) : RunProfileState {
      override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult {
        val console = ConsoleViewImpl(project, GlobalSearchScope.allScope(project), false, true)
        // Package names become separate arguments after brew install, so no shell quoting is
        // involved; an empty list still runs brew install, just with no packages.
        val commandLine = GeneralCommandLine("brew", "install").withParameters(packageNames)
        val processHandler = KillableColoredProcessHandler(commandLine)
        with (console) {
          attachToProcess(processHandler)
          ProcessTerminatedListener.attach(processHandler)
          processHandler.addProcessListener(object : ProcessAdapter() {
            override fun processTerminated(event: ProcessEvent) {
              // Only a zero exit code refreshes the IDE: highlighting is restarted and every
              // external project is marked dirty so it can be re-imported with the newly installed
              // packages.
              if (event.exitCode == 0) {
                DaemonCodeAnalyzer.getInstance(project).restart()
                ExternalProjectsManager.getInstance(project).externalProjectsWatcher.markDirtyAllExternalProjects()
              }
            }
          })
        }
        return DefaultExecutionResult(console, processHandler)
      }
    }
  }
}
