/*
 * Builds Swift Package Manager command lines and runs each one through executeBuild, which
 * prepares the environment and starts the process under CidrBuild.execute. Those commands cover
 * target, product and whole-package builds, symbol graph dumps, DocC archive conversion, clean and
 * Linux main generation. Each public entry point pairs a GeneralCommandLine with a
 * CidrBuild.BuildContext that carries the task type and titles. executeBuild mirrors the run into
 * the IDE build view as start, output and finish events under one task id. The finish event is
 * posted from a one-shot CidrBuildListener subscription matched by context id.
 */
package com.jetbrains.swift.swiftpm.execution

import com.intellij.build.BuildContentManager
import com.intellij.build.BuildViewManager
import com.intellij.build.DefaultBuildDescriptor
import com.intellij.build.events.EventResult
import com.intellij.build.events.MessageEvent
import com.intellij.build.events.MessageEventResult
import com.intellij.build.events.impl.FailureResultImpl
import com.intellij.build.events.impl.FinishBuildEventImpl
import com.intellij.build.events.impl.OutputBuildEventImpl
import com.intellij.build.events.impl.StartBuildEventImpl
import com.intellij.build.events.impl.SuccessResultImpl
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ColoredProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.CidrRunnerBundle
import com.jetbrains.cidr.execution.CidrPathConsoleFilter
import com.jetbrains.cidr.execution.ExecutionResult
import com.jetbrains.cidr.execution.build.CidrBuild
import com.jetbrains.cidr.execution.build.CidrBuildEvent
import com.jetbrains.cidr.execution.build.CidrBuildListener
import com.jetbrains.cidr.execution.build.CidrBuildResult
import com.jetbrains.cidr.execution.build.CidrBuildTaskType
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.system.LocalHost
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.settings.SwiftDoccTargetSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import java.io.File
import java.nio.file.Paths
import java.util.UUID

/**
 * Launches Swift Package Manager build processes.
 */
object SwiftPackageManagerBuild {

  /**
   * Selects which command build() creates; when the caller passes null, test targets use ALL and
   * every other target uses ONLY_USED.
   */
  enum class Type {
    ONLY_USED,
    ALL,
    ALL_WITH_COVERAGE
  }

  /**
   * For ONLY_USED, a library builds its target by name and anything else builds its product,
   * falling back to the target name. For example, a non-test, non-library target "App" with a null
   * productName yields createBuildProductCommand(workDir, buildRootPath, "App").
   */
  fun build(project: Project,
            buildTarget: SwiftPackageManagerBuildTarget,
            type: Type? = null,
            vararg listeners: ProcessListener): ExecutionResult<CidrBuildResult> {
    val detectedType = type ?: if (buildTarget.isTest) Type.ALL else Type.ONLY_USED
    val workDir = buildTarget.manifest.parentFile
    val targetName = buildTarget.name
    // single() throws unless the target has exactly one build configuration, so that is a
    // precondition of this method.
    val buildRootPath = buildTarget.buildConfigurations.single().buildWorkingDir.absolutePath
    val command = when (detectedType) {
      Type.ALL_WITH_COVERAGE -> SwiftPackageManagerExecutionHelper.getInstance().createBuildAllWithCoverageCommand(workDir, buildRootPath)
      Type.ALL -> SwiftPackageManagerExecutionHelper.getInstance().createBuildAllCommand(workDir, buildRootPath)
      Type.ONLY_USED -> if (buildTarget.isLibrary) {
        SwiftPackageManagerExecutionHelper.getInstance().createBuildTargetCommand(workDir, buildRootPath, targetName)
      }
      else {
        SwiftPackageManagerExecutionHelper.getInstance().createBuildProductCommand(workDir, buildRootPath, buildTarget.productName ?: targetName)
      }
    }
    // The target name becomes the build configuration name shown for this run.
    return build(project = project, buildConfigurationName = targetName, command = command, *listeners)
  }

  /**
   * Builds the whole package in workDir; the run is labelled with the project name rather than
   * with a target.
   */
  fun buildAll(project: Project,
               workDir: File, buildRootPath: String, vararg listeners: ProcessListener): ExecutionResult<CidrBuildResult> {
    val command = SwiftPackageManagerExecutionHelper.getInstance().createBuildAllCommand(workDir, buildRootPath)
    val name = project.name
    return build(project = project, buildConfigurationName = name, command = command, *listeners)
  }

  /**
   * Looked up once, when this object is first initialized; it stays null if the tool is not found,
   * and generateDocCArchive then returns an error result without launching anything.
   */
  private val docc = SwiftCompilerSettings.getInstance().getTool("docc")

  /**
   * Runs the package subcommand "dump-symbol-graph", followed by the target's SwiftPM parameters
   * from its DocC settings. When the target has no settings, no extra arguments are added. A null
   * groupId leaves the run ungrouped in the build view.
   */
  fun dumpSymbolGraphs(project: Project, workDir: File, target: SwiftPackageManagerBuildTarget, vararg listeners: ProcessListener): ExecutionResult<CidrBuildResult> {
    val command = SwiftPackageManagerExecutionHelper.getInstance().createPackageCommand(
      workDir,
      "dump-symbol-graph",
      *SwiftDoccTargetSettings.getInstance(target.targetId.asString(), project)?.renderSwiftPMParameters()?.toTypedArray() ?: emptyArray()
    )

    return executeBuild(
      project = project,
      command = command,
      context = CidrBuild.BuildContext(
        project,
        { project.name },
        CidrBuildTaskType.BUILD,
        "${target.name} - ${CidrRunnerBundle.message("task.execution.build")}",
        "${target.name} - ${CidrRunnerBundle.message("build.progress")}"
      ),
      groupId = null,
      *listeners
    )
  }

  fun generateDocCArchive(project: Project, workDir: File, target: SwiftPackageManagerBuildTarget, groupId: UUID?, vararg listeners: ProcessListener): ExecutionResult<CidrBuildResult> {
    // Returns an ExecutionResult carrying only the exception, so no process, build view event or
    // listener callback happens.
    val doccCommand = docc ?: return ExecutionResult<CidrBuildResult>().apply {
      exception = Exception("Cannot find docc toolchain command. Are you using the correct toolchain version?")
    }

    val additionalSettings = SwiftDoccTargetSettings.getInstance(target.targetId.asString(), project)?.renderDocCParameters() ?: emptyList()

    // Archives are written to .build/doccarchives inside the package directory
    val buildDir = File(workDir, ".build")
    // mkdir creates a single level and its result is ignored; .build must exist before
    // doccarchives can be created inside it, and an existing directory is left as is.
    buildDir.mkdir()

    val jetBrainsDoccArchiveDir = File(buildDir, "doccarchives")
    jetBrainsDoccArchiveDir.mkdir()

    // Relative paths resolve against workDir because of withWorkDirectory. For a target "Core",
    // symbol graphs are read from .build/symbolgraphs/Core and the archive goes to
    // .build/doccarchives/Core.doccarchive. The per-target settings are appended last.
    val command = GeneralCommandLine(doccCommand.absolutePath, *buildList {
      add("convert")
      add("--index")
      add("--additional-symbol-graph-dir")
      add(".build/symbolgraphs/${target.name}")
      add("--fallback-display-name")
      add(target.name)
      add("--fallback-bundle-identifier")
      add(target.name)
      add("--output-path")
      add(".build/doccarchives/${target.name}.doccarchive")
      addAll(additionalSettings)
    }.toTypedArray()).withWorkDirectory(workDir)

    // Unlike the other entry points, the caller's groupId is forwarded so that the build view can
    // group this run with others.
    return executeBuild(
      project = project,
      command = command,
      context = CidrBuild.BuildContext(
        project,
        { SwiftPackageManagerBundle.message("build.documentation") },
        CidrBuildTaskType.BUILD,
        "${target.name} - ${SwiftPackageManagerBundle.message("progress.title.generate.documentation.archives")}",
        "${target.name} - ${SwiftPackageManagerBundle.message("progress.title.generating.documentation.archives")}"
      ),
      groupId = groupId,
      *listeners
    )
  }

  /**
   * Shared path for build() and buildAll() that applies the generic build task titles and no
   * group.
   */
  private fun build(project: Project,
                    buildConfigurationName: String,
                    command: GeneralCommandLine,
                    vararg listeners: ProcessListener): ExecutionResult<CidrBuildResult> =
      executeBuild(project = project,
                   command = command,
                   context = CidrBuild.BuildContext(project,
                                                    { buildConfigurationName },
                                                    CidrBuildTaskType.BUILD,
                                                    CidrRunnerBundle.message("task.execution.build"),
                                                    CidrRunnerBundle.message("build.progress")),
                   groupId = null,
                   *listeners)

  private fun executeBuild(
    project: Project,
    command: GeneralCommandLine,
    context: CidrBuild.BuildContext,
    groupId: UUID?,
    vararg listeners: ProcessListener,
  ): ExecutionResult<CidrBuildResult> {
    // Runs before the work directory is read and before the process handler exists, so the
    // configured environment applies to the launched process.
    SwiftPackageManagerEnvironmentConfigurator.configure(command)

    // Every command passed here must have a work directory; it also serves as the build
    // descriptor's base path and as the root for console path filtering.
    val basePath = command.workDirectory.absolutePath
    return CidrBuild.execute(project, context, LocalHost.INSTANCE) {
      val workspace = SwiftPackageManagerWorkspace.getInstance(project)
      // With an uninitialized workspace the block returns early: no handler is created, no events
      // are posted and no process starts.
      if (!workspace.isInitialized()) return@execute
      val viewManager = project.service<BuildViewManager>()
      // The tool window is only surfaced when there is a UI; in headless mode, output goes to the
      // log instead.
      if (!ApplicationManager.getApplication().isHeadlessEnvironment) {
        val buildToolWindow = BuildContentManager.getInstance(project).orCreateToolWindow
        buildToolWindow.isAvailable = true
        buildToolWindow.show(null)
      }
      // A fresh id per run ties the start, output and finish events to the same build view entry.
      val buildTaskId = "build:" + UUID.randomUUID()
      val buildDescriptor = DefaultBuildDescriptor(buildTaskId, groupId, project.name, basePath, System.currentTimeMillis())
      val buildStartEvent = StartBuildEventImpl(buildDescriptor, context.progressTitle)
        .withExecutionFilter(CidrPathConsoleFilter(project, CidrToolEnvironment(), Paths.get(basePath)))
      viewManager.onEvent(buildTaskId, buildStartEvent)

      // The handler is stored on the context because CidrBuild.startProcess later launches the
      // process from it.
      context.processHandler = ColoredProcessHandler(command)
      // Listeners are registered in a fixed order: this build listener first, then the caller's
      // listeners, then the build view output forwarder.
      val buildListener = SwiftPackageManagerBuildListener(project, context, viewManager, buildTaskId)
      context.processHandler.addProcessListener(buildListener)
      listeners.forEach { context.processHandler.addProcessListener(it) }

      context.processHandler.addProcessListener(object : ProcessAdapter() {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          // Only STDOUT counts as standard output; stderr and system text are passed with the flag
          // false.
          viewManager.onEvent(buildTaskId, OutputBuildEventImpl(buildTaskId, event.text, outputType == ProcessOutputTypes.STDOUT))
          if (ApplicationManager.getApplication().isHeadlessEnvironment) {
            SwiftPackageManagerLog.LOG.info("Build output: " + event.text.trimEnd())
          }
        }
      })
      // Each run gets its own bus connection, so disconnecting it affects only this build's
      // subscription.
      val connection = project.messageBus.connect()
      val buildFinishListener = object : CidrBuildListener {
        override fun afterFinished(buildEvent: CidrBuildEvent, result: CidrBuildResult) {
          // All builds in the project publish on this topic, so finishes whose build id differs
          // from this context's id are ignored.
          if (context.id != buildEvent.buildId) return
          val type = result.messageType.toNotificationType()
          // ERROR maps to a failure with no throwable and WARNING to a message result of kind
          // WARNING. Any other notification type counts as success.
          val buildResult: EventResult = when (type) {
            NotificationType.ERROR -> FailureResultImpl(null as Throwable?)
            NotificationType.WARNING -> object : MessageEventResult {
              override fun getKind() = MessageEvent.Kind.WARNING
            }
            else -> SuccessResultImpl()
          }
          val buildFinishEvent = FinishBuildEventImpl(buildTaskId, null, System.currentTimeMillis(), result.message, buildResult)
          viewManager.onEvent(buildTaskId, buildFinishEvent)
          // Disconnecting after the first matching finish makes the listener one-shot.
          connection.disconnect()
        }
      }
      // The subscription is made before the process starts, so a finish published during
      // startProcess is not missed.
      connection.subscribe(CidrBuildListener.TOPIC, buildFinishListener)
      // A null build root becomes an empty list.
      CidrBuild.startProcess(project, context, listOfNotNull(workspace.buildRoot))
    }
  }

  /**
   * Runs the helper's clean command as a CLEAN task, labelled with the project name.
   */
  fun clean(project: Project): ExecutionResult<CidrBuildResult> {
    val command = SwiftPackageManagerExecutionHelper.getInstance().createCleanCommand(project)
    return executeBuild(project,
                        command,
                        CidrBuild.BuildContext(
                          project,
                          { project.name },
                          CidrBuildTaskType.CLEAN,
                          CidrRunnerBundle.message("build.clean"),
                          CidrRunnerBundle.message("build.clean.progress")
                        ), null)
  }

  /**
   * Generates Linux main through the helper's command; it reuses the CLEAN task type and the
   * project name label with its own titles.
   */
  fun generateLinuxMain(project: Project): ExecutionResult<CidrBuildResult> {
    val command = SwiftPackageManagerExecutionHelper.getInstance().createGenerateLinuxMainCommand(project)
    return executeBuild(project,
                        command,
                        CidrBuild.BuildContext(
                          project,
                          { project.name },
                          CidrBuildTaskType.CLEAN,
                          SwiftPackageManagerBundle.message("generate.linux.main"),
                          SwiftPackageManagerBundle.message("generate.linux.main.progress")
                        ), null)
  }
}
