// Stand-in for the IDE platform: the host's launcher, the one start of the program.
// It loads META-INF/plugin.xml, creates the application, then either runs the ApplicationStarter whose command
// name is the first argument, or opens the given folder as a project and reads typed commands from standard input.
package com.intellij.idea

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.RunAfterOCWorkspaceIsInitialized
import com.jetbrains.cidr.lang.workspace.RunAfterOCWorkspaceIsLoaded
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.startup.InitProjectActivity
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VfsUtil
import com.jetbrains.cidr.CidrProjectOpenProcessor
import com.intellij.openapi.startup.StartupActivity
import kotlinx.coroutines.runBlocking
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.UndeclaredThrowableException
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.system.exitProcess

object Main {
  private val LOG = Logger.getInstance(Main::class.java)

  @JvmStatic
  fun main(args: Array<String>) {
    exitProcess(run(args.toList(), System.`in`, System.out))
  }

  fun run(args: List<String>, input: InputStream, out: PrintStream): Int {
    PluginRegistry.load()
    ApplicationManager.getApplication().dispatchThread = Thread.currentThread()
    applicationInitialized()
    val first = args.firstOrNull()
    if (first != null && !Files.isDirectory(Paths.get(first))) {
      return runStarter(first, args, out)
    }
    val project = openWithProcessor(Paths.get(first ?: ".")) ?: openProject(Paths.get(first ?: "."))
    out.println("Opened ${project.name}. Type 'help' for the commands.")
    val reader = BufferedReader(InputStreamReader(input))
    while (true) {
      val line = reader.readLine()?.trim() ?: break
      if (line.isEmpty()) continue
      val words = line.split(Regex("\\s+"))
      if (words[0] == "exit" || words[0] == "quit") break
      val command = HostCommands.find(words[0])
      if (command == null) {
        out.println("Unknown command: ${words[0]}. Type 'help' for the commands.")
        continue
      }
      // a command that fails (any Throwable, e.g. an AssertionError) is reported and the next one is read
      try {
        command.run(words.drop(1), project, out)
        com.intellij.util.Alarm.awaitDueRequests()
      }
      catch (e: Throwable) {
        out.println("Error: ${reason(e)}")
        LOG.debug(e)
      }
    }
    // as the IDE does when it closes the project and exits: the edited documents are saved
    com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments()
    ProjectManager.getInstance().closeProject(project)
    return 0
  }

  /** What went wrong: the cause that wrappers (reflection, futures, bare re-throws) hide, with its message. */
  private fun reason(e: Throwable): String {
    var cause = e
    while (cause.cause != null && cause.cause !== cause &&
           (cause is InvocationTargetException || cause is UndeclaredThrowableException || cause is ExecutionException ||
            cause is CompletionException || cause.message == null || cause.message == cause.cause.toString())) {
      cause = cause.cause!!
    }
    return cause.toString()
  }

  private var initialized = false

  /** Tells the registered application-initialized listeners, once, that the application is up, as the platform does. */
  private fun applicationInitialized() {
    if (initialized) return
    initialized = true
    for (bean in PluginRegistry.beans("com.intellij.applicationInitializedListener")) {
      try {
        runBlocking { (PluginRegistry.instance(bean) as com.intellij.ide.ApplicationInitializedListener).execute(this) }
      }
      catch (e: Exception) {
        LOG.warn("Application-initialized listener ${bean.className} failed: $e")
      }
    }
  }

  /** Command names of the registered starters: the descriptor's id, else what the starter says. */
  fun starters(): Map<String, Any> {
    val result = LinkedHashMap<String, Any>()
    for (bean in PluginRegistry.beans("com.intellij.appStarter")) {
      try {
        val starter = PluginRegistry.instance(bean)
        val name = bean["id"] ?: when (starter) {
          is ApplicationStarter -> starter.commandName
          is ModernApplicationStarter -> starter.commandName
          else -> null
        }
        if (name != null) result[name] = starter
      }
      catch (e: Throwable) {
        LOG.warn("Starter ${bean.className} can't be used: $e")
      }
    }
    return result
  }

  private fun runStarter(name: String, args: List<String>, out: PrintStream): Int {
    val starter = starters()[name]
    when (starter) {
      is ApplicationStarter -> starter.main(args)
      is ModernApplicationStarter -> runBlocking { starter.start(args) }
      else -> {
        out.println("No starter with the command '$name' and no such folder. Starters: ${starters().keys.joinToString()}")
        return 1
      }
    }
    return 0
  }

  /** Opens the folder through the first registered project-open processor that can open it (e.g. a Package.swift folder). */
  fun openWithProcessor(dir: Path): Project? {
    val folder = VfsUtil.findFile(dir.toAbsolutePath().normalize(), true) ?: return null
    for (bean in PluginRegistry.beans("com.intellij.projectOpenProcessor")) {
      val processor = try {
        PluginRegistry.instance(bean) as? CidrProjectOpenProcessor ?: continue
      }
      catch (e: Throwable) {
        LOG.warn("Project-open processor ${bean.className} can't be used: $e")
        continue
      }
      if (processor.canOpenProject(folder)) return processor.doOpenProject(folder, null, false)
    }
    return null
  }

  /** Opens a folder as a project, runs the activities of its opening and then the startup activities. */
  fun openProject(dir: Path): Project {
    val project = ProjectImpl(dir.toAbsolutePath().normalize())
    ProjectManager.getInstance().addOpenProject(project)
    for (bean in PluginRegistry.beans("com.intellij.initProjectActivity")) {
      try {
        val activity = PluginRegistry.createInstance(bean.className!!, null) as InitProjectActivity
        runBlocking { activity.run(project) }
      }
      catch (e: Throwable) {
        LOG.warn("Project init activity ${bean.className} failed: ${reason(e)}", e)
      }
    }
    for (ep in listOf("com.intellij.startupActivity", "com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity")) {
      for (bean in PluginRegistry.beans(ep)) {
        try {
          when (val activity = PluginRegistry.createInstance(bean.className!!, null, project)) {
            is StartupActivity -> activity.runActivity(project)
            is ProjectActivity -> runBlocking { activity.execute(project) }
          }
        }
        catch (e: Throwable) {
          LOG.warn("Startup activity ${bean.className} failed: ${reason(e)}")
        }
      }
    }
    // The C-family engine's workspace is initialized once the startup activities ran: the activities waiting for it
    // (cidr.lang.runAfterOCWorkspaceIsInitialized, e.g. the Xcode workspace's loading) run now.
    for (activity in RunAfterOCWorkspaceIsInitialized.EP_NAME.extensionList) {
      try {
        activity.runActivity(project)
      }
      catch (e: Throwable) {
        LOG.warn("Activity ${activity.javaClass.name} after the workspace's initialization failed: ${reason(e)}")
        LOG.debug(e)
      }
    }
    // the folder's files or the import are the workspace here, loaded by now: the activities waiting for that
    // (cidr.lang.runAfterOCWorkspaceIsLoaded, e.g. the Swift symbols' listener of the workspace's files) run too
    for (activity in RunAfterOCWorkspaceIsLoaded.EP_NAME.extensionList) {
      try {
        activity.runActivity(project)
      }
      catch (e: Throwable) {
        LOG.warn("Activity ${activity.javaClass.name} after the workspace's loading failed: ${reason(e)}")
        LOG.debug(e)
      }
    }
    return project
  }
}
