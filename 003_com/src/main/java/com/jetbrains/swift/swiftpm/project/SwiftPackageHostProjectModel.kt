package com.jetbrains.swift.swiftpm.project

import com.intellij.build.BuildViewManager
import com.intellij.build.events.impl.FileMessageEventImpl
import com.intellij.build.events.impl.FinishBuildEventImpl
import com.intellij.build.events.impl.FinishEventImpl
import com.intellij.build.events.impl.MessageEventImpl
import com.intellij.build.events.impl.StartBuildEventImpl
import com.intellij.build.events.impl.StartEventImpl
import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.ExecutionException
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfiguration
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerTestRunConfiguration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.intellij.idea.HostProjectModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.components.service
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.actions.SwiftPackageManagerCleanAction
import com.jetbrains.swift.swiftpm.actions.SwiftPackageManagerBuildDocumentationAction
import com.jetbrains.swift.swiftpm.actions.SwiftPackageManagerPreviewDocumentationAction
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuild
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.MacOSBuildDestination
import com.jetbrains.cidr.execution.build.SwiftPackageManagerXcodeBuildable
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager

/**
 * The opened Swift package as the host's console shows it (`package`): the main package with its products, the
 * targets the import set up (kind, source root, dependencies) and the run configurations made for them; and the build
 * of a target.
 */
class SwiftPackageHostProjectModel : HostProjectModel {
  override fun isLoaded(project: Project): Boolean = SwiftPackageManagerWorkspace.getInstance(project).state != null

  override fun describe(project: Project): List<String> {
    val workspace = SwiftPackageManagerWorkspace.getInstance(project)
    val state = workspace.state ?: return emptyList()
    val lines = mutableListOf<String>()
    for (pkg in state.packageMainManifests) {
      lines += "Package ${pkg.name} (${state.manifests[pkg.name]?.path})"
      for (product in pkg.products.orEmpty()) {
        val kind = when {
          product.isLibrary -> "library"
          product.isExecutable -> "executable"
          else -> "other"
        }
        lines += "  Product ${product.name}: $kind ${product.targets}"
      }
    }
    for (target in state.targets.values.sortedBy { it.name }) {
      val root = state.targetSourceRoots[target.targetId]?.let { workspace.swiftPackageProject?.projectDir?.path?.let { dir -> it.path.removePrefix("$dir/") } ?: it.path }
      val dependencies = workspace.getDirectTargetDependencies(target.targetId).map { it.targetName }
      lines += "  Target ${target.name}: ${target.targetType.name.lowercase()}, sources ${root ?: "-"}" +
               (if (dependencies.isEmpty()) "" else ", depends on ${dependencies.joinToString()}")
    }
    for (settings in RunManager.getInstance(project).allSettings) {
      lines += "  Run configuration ${settings.name} (${settings.configuration.type.displayName})"
    }
    return lines
  }

  /**
   * `build TARGET`: builds the target as its run configuration's build step does ([SwiftPackageManagerBuild.build]) and
   * lists what the Build view was told: the build's steps, its messages and how it ended.
   */
  override fun describe(project: Project, args: List<String>): List<String> {
    when {
      args.size == 2 && args[0] == "run" -> return run(project, args[1])
      args.size <= 2 && args[0] == "test" -> return test(project, args.getOrNull(1))
      args.size == 1 && args[0] == "clean" -> return clean(project)
      args.size == 2 && args[0] == "scheme" -> return scheme(project, args[1])
      args[0] == "docs" && (args.size == 1 || args.size == 2 && args[1] == "preview") -> return docs(project, args.size == 2)
    }
    if (args.size != 2 || args[0] != "build") return listOf("usage: package build TARGET | run TARGET | test [TARGET] | clean | scheme TARGET | docs [preview]")
    val state = SwiftPackageManagerWorkspace.getInstance(project).state ?: return emptyList()
    val target = state.targets.values.firstOrNull { it.name == args[1] } ?: return listOf("no target ${args[1]}")
    return buildEvents(project) { "result: ${SwiftPackageManagerBuild.build(project, target).get()}" }
  }

  /** `scheme TARGET`: the scheme the target's build through Xcode for the Mac builds, as its Xcode buildable picks it. */
  private fun scheme(project: Project, name: String): List<String> {
    val state = SwiftPackageManagerWorkspace.getInstance(project).state ?: return emptyList()
    val target = state.targets.values.firstOrNull { it.name == name } ?: return listOf("no target $name")
    val sdk = AppleSdkManager.getInstance().findSdkBySettingValue("macosx") ?: return listOf("no macOS SDK")
    val destination = MacOSBuildDestination(sdk, listOf(ArchitectureValue.HOST_ARCH), ArchitectureValue.HOST_ARCH)
    return listOf(SwiftPackageManagerXcodeBuildable(project, target.buildConfigurations.first(), null, destination).schemeName)
  }

  /** What the Build view was told while [action] ran, then the line [action] gives. */
  private fun buildEvents(project: Project, action: () -> String): List<String> {
    val viewManager = project.service<BuildViewManager>()
    val seen = viewManager.events.size
    val result = action()
    val lines = mutableListOf<String>()
    // the view shows an event once, however often it is sent
    for (event in viewManager.events.drop(seen).distinct()) {
      when (event) {
        is StartBuildEventImpl -> lines += "build started: ${event.buildDescriptor.title}"
        is FinishBuildEventImpl -> lines += "build finished: ${event.message} (${event.result})"
        is FileMessageEventImpl -> lines += "  ${event.kind.name.lowercase()} at ${event.filePosition.file.name}:${event.filePosition.startLine + 1}:${event.filePosition.startColumn + 1}: ${event.message}"
        is MessageEventImpl -> lines += "  ${event.kind.name.lowercase()}: ${event.message}"
        is FinishEventImpl -> lines += "  done: ${event.message} (${event.result})"
        is StartEventImpl -> lines += "  ${event.message}"
      }
    }
    lines += result
    return lines
  }

  /** `run TARGET`: runs the target's run configuration as the Run action does and prints its console. */
  private fun run(project: Project, name: String): List<String> {
    val settings = RunManager.getInstance(project).allSettings
                     .firstOrNull { it.name == name && it.configuration is SwiftPackageManagerRunConfiguration }
                   ?: return listOf("no run configuration $name")
    return execute(project, settings)
  }

  /** Where the test locator finds a test tree node: ` at PATH:LINE` (the path from the package's folder), or nothing. */
  private fun place(project: Project, node: SMTestProxy): String {
    val element = node.getLocation(project, GlobalSearchScope.allScope(project))?.psiElement ?: return ""
    val file = element.containingFile?.virtualFile ?: return ""
    val line = StringUtil.offsetToLineNumber(element.containingFile.text, element.textOffset) + 1
    return " at ${project.basePath?.let { FileUtil.getRelativePath(it, file.path, '/') } ?: file.path}:$line"
  }

  /** `test [TARGET]`: runs the test configuration of the test target (of each, with none named): console and test tree. */
  private fun test(project: Project, name: String?): List<String> {
    val all = RunManager.getInstance(project).allSettings.filter { it.configuration is SwiftPackageManagerTestRunConfiguration }
    val chosen = if (name == null) all else all.filter { it.name == name }
    if (chosen.isEmpty()) return listOf(if (name == null) "no test configurations" else "no test configuration $name")
    return chosen.flatMap { execute(project, it) }
  }

  /**
   * `clean`: performs the clean action as a menu click does (update, then perform when enabled) and prints what the
   * Build view was told (the clean task runs to its end before the action returns).
   */
  private fun clean(project: Project): List<String> {
    val action = SwiftPackageManagerCleanAction()
    val event = AnActionEvent({ dataId -> if (dataId == CommonDataKeys.PROJECT.name) project else null }, "host")
    action.update(event)
    if (!event.presentation.isEnabled) return listOf("clean: disabled")
    return buildEvents(project) {
      action.actionPerformed(event)
      "clean performed"
    }
  }

  /**
   * `docs [preview]`: performs the Documentation (or Preview Documentation) action as a menu click does, printing what
   * the Build view was told and what the action printed (the preview's browser address), then each archive in the
   * package's `.build/doccarchives`: its pages as its navigator index lists them (path, title, kind) with their abstracts.
   */
  private fun docs(project: Project, preview: Boolean): List<String> {
    val action = if (preview) SwiftPackageManagerPreviewDocumentationAction() else SwiftPackageManagerBuildDocumentationAction()
    val event = AnActionEvent({ dataId -> if (dataId == CommonDataKeys.PROJECT.name) project else null }, "host")
    action.update(event)
    if (!event.presentation.isEnabled) return listOf("docs: disabled")
    val printed = ByteArrayOutputStream()
    val lines = buildEvents(project) {
      val console = System.out
      System.setOut(PrintStream(printed, true))
      try {
        action.actionPerformed(event)
      }
      finally {
        System.setOut(console)
      }
      "documentation performed"
    }.toMutableList()
    lines += printed.toString().lines().filter { it.isNotBlank() }
    for (root in SwiftPackageManagerWorkspace.getInstance(project).swiftPackageRoots) {
      val archives = File(root, ".build/doccarchives").listFiles { f -> f.name.endsWith(".doccarchive") }?.sortedBy { it.name } ?: continue
      for (archive in archives) {
        lines += archive.name + ":"
        val index = File(archive, "index/index.json").takeIf { it.isFile } ?: continue
        fun print(node: JsonObject, indent: String) {
          val path = node.get("path")?.asString
          val page = path?.let { File(archive, "data$it.json") }?.takeIf { it.isFile }?.let { JsonParser.parseString(it.readText()).asJsonObject }
          val abstract = page?.getAsJsonArray("abstract")?.joinToString("") { it.asJsonObject.get("text")?.asString.orEmpty() }
          lines += "$indent${path ?: "-"}: ${node.get("title").asString} (${node.get("type").asString})" + (abstract?.let { " - $it" } ?: "")
          node.getAsJsonArray("children")?.forEach { print(it.asJsonObject, "$indent  ") }
        }
        JsonParser.parseString(index.readText()).asJsonObject.getAsJsonObject("interfaceLanguages")
          .getAsJsonArray("swift").forEach { print(it.asJsonObject, "  ") }
      }
    }
    return lines
  }

  /**
   * Runs a configuration with the Run executor through its registered program runner and waits for the process:
   * the console's text, for tests the test tree (suites, tests and their outcome), and the exit code.
   */
  private fun execute(project: Project, settings: RunnerAndConfigurationSettings): List<String> {
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    val runner = ProgramRunner.getRunner(executor.id, settings.configuration) ?: return listOf("no runner for ${settings.name}")
    val environment = ExecutionEnvironment(executor, runner, settings.configuration, DefaultExecutionTarget.INSTANCE, project, null)
    val ended = CountDownLatch(1)
    var descriptor: RunContentDescriptor? = null
    environment.callback = ProgramRunner.Callback { started ->
      descriptor = started
      started.processHandler.addProcessListener(object : ProcessAdapter() {
        override fun processTerminated(event: ProcessEvent) = ended.countDown()
      })
    }
    try {
      runner.execute(environment)
    }
    catch (e: ExecutionException) {
      return listOf("${settings.name}: ${e.message}")
    }
    val run = descriptor ?: return listOf("${settings.name}: nothing to run")
    ended.await(2, TimeUnit.MINUTES)
    val lines = mutableListOf("${settings.name}:")
    when (val console = run.executionConsole) {
      is SMTRunnerConsoleView -> {
        lines += console.text.lines().filter { it.isNotBlank() }.map { "  $it" }
        fun print(node: SMTestProxy, indent: String) {
          val outcome = when {
            node.isDefect -> "failed" + (node.errorMessage?.takeIf { it.isNotEmpty() }?.let { ": $it" } ?: "")
            node.isIgnored -> "ignored"
            node.isPassed -> "passed"
            else -> "not run"
          }
          lines += "$indent${if (node.isSuite) "suite" else "test"} ${node.name}: $outcome${place(project, node)}"
          node.children.forEach { print(it, "$indent  ") }
        }
        console.resultsViewer.testsRootNode.children.forEach { print(it, "  ") }
      }
      is ConsoleViewImpl -> lines += console.text.lines().filter { it.isNotBlank() }.map { "  $it" }
    }
    lines += "  exit code: ${run.processHandler.exitCode}"
    return lines
  }
}
