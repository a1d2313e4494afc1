package com.jetbrains.cidr.execution.build

import com.intellij.ide.errorTreeView.ErrorTreeElement
import com.intellij.ide.errorTreeView.NavigatableMessageElement
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.intellij.pom.Navigatable
import com.intellij.ui.content.MessageView
import com.jetbrains.cidr.xcode.XcodeBuildFramework
import com.jetbrains.cidr.xcode.XcodeBuildService
import com.jetbrains.cidr.xcode.auto_generated.BuildMessages
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.objenesis.ObjenesisStd
import java.nio.file.Files
import javax.swing.SwingUtilities

/**
 * Behind the paid-edition check: the Xcode build's Messages tab as the build log's sections and messages come in
 * (grouped by file), shown by the filter mode: a closed section only with a message the mode shows, a running one always;
 * and as the build service streams them to the listener a build installs (each reference to a section a new message).
 */
class XcodeBuildMessagesTabTest {
  @Test
  fun `all messages, issues only, errors only`() {
    val project = ProjectImpl(Files.createTempDirectory("build"))
    val log = object : AnAction("Show Log") {
      override fun actionPerformed(e: AnActionEvent) = Unit
    }
    val panel = XcodeBuildErrorTreeViewPanel.create(project, log, MessageView.getInstance(project).contentManager)
    fun section(title: String) = BuildMessage(1, null, null, title, null, null, null, null, null, title, null, true)
    fun message(category: Int, title: String) = BuildMessage(category, "/src/main.m", null, title, null, null, null, null, null, title, null, false)
    val target = section("Build target App")
    val dependencies = section("Check dependencies")
    val compile = section("Compile main.m")
    panel.addMessage(target, null, true) {}
    panel.addMessage(dependencies, target, true) {}
    panel.closeSection(dependencies)
    panel.addMessage(compile, target, true) {}
    panel.addMessage(message(5, "unused variable 'x'"), compile, true) {}
    panel.addMessage(message(4, "use of undeclared identifier 'greet'"), compile, true) {}
    panel.closeSection(compile)
    panel.addMessage(section("Link App"), target, true) {}

    val structure = panel.errorViewStructure as XcodeBuildErrorViewStructure
    fun tree(element: Any = structure.rootElement, indent: String = ""): List<String> =
      structure.getChildElements(element).flatMap { listOf(indent + (it as ErrorTreeElement).text[0]) + tree(it, "$indent  ") }
    val trees = XcodeBuildErrorViewStructure.FilterMode.values().map { mode ->
      structure.filterMode = mode
      tree()
    }
    assertEquals(listOf(
      listOf("Build target App", "  Check dependencies", "  Compile main.m", "    /src/main.m", "      unused variable 'x'",
             "      use of undeclared identifier 'greet'", "  Link App"),
      listOf("Build target App", "  Compile main.m", "    /src/main.m", "      unused variable 'x'",
             "      use of undeclared identifier 'greet'", "  Link App"),
      listOf("Build target App", "  Compile main.m", "    /src/main.m", "      use of undeclared identifier 'greet'", "  Link App")),
      trees)
  }

  @Test
  fun `the build service's log events nest in the tab, closed sections filtered, errors navigable to their place`() {
    PluginRegistry.load()
    val dir = Files.createTempDirectory("build")
    val main = Files.writeString(dir.resolve("main.swift"), "print(1)\ngreet()\n")
    val format = Files.writeString(dir.resolve("Format.swift"), "func format(_ x: Int) -> String {\n  return \"\\(x)\"\n}\n\nprint(format(1))")
    val project = ProjectImpl(dir)
    ProjectManager.getInstance().addOpenProject(project)
    try {
      // the build service's workspace of the project and its build's process handler, as the build starts it
      val framework = XcodeBuildFramework.getInstance()
      @Suppress("UNCHECKED_CAST")
      val workspaceKey = XcodeBuildFramework::class.java.getDeclaredField("BUILD_SERVICE_WORKSPACE_ID_KEY").apply { isAccessible = true }
        .get(framework) as Key<Int?>
      project.putUserData(workspaceKey, 7)
      val handler = XcodeBuildService.BuildProcessHandler::class.java.getDeclaredConstructor(XcodeBuildData::class.java, Int::class.javaPrimitiveType)
        .apply { isAccessible = true }.newInstance(ObjenesisStd().newInstance(XcodeBuildData::class.java), 7)
      XcodeBuildService::class.java.getDeclaredField("processHandler").apply { isAccessible = true }.set(XcodeBuildService.getInstance(project), handler)
      // the Messages tab a build shows the log in, as the build's console adapter fills it (its tool window is none here)
      val panel = XcodeBuildErrorTreeViewPanel.create(project, object : AnAction("Show Log") {
        override fun actionPerformed(e: AnActionEvent) = Unit
      }, MessageView.getInstance(project).contentManager)
      val tab = object : MessageViewAdapter {
        override fun addMessage(message: BuildMessage, parentMessage: BuildMessage?, groupByFiles: Boolean) =
          panel.addMessage(message, parentMessage, groupByFiles) {}
        override fun closeSection(sectionMessage: BuildMessage) = panel.closeSection(sectionMessage)
        override fun unfoldAllWarnings() = panel.unfoldAllWarnings()
        override fun addMessage(category: Int, group: String?, message: String, navigatable: Navigatable) = Unit
        override fun addMessage(category: Int, message: String, fileName: String?, line: Int, column: Int, fileString: String?) = Unit
      }
      val context = CidrBuild.BuildContext(project, null, null, "Build", "Building")
      handler.setupBuildLogEventsListener(project, context.id, tab, context.indicator)

      fun section(title: String) = BuildMessages.BuildLogSection.newBuilder().setIdentifier(title).setTitle(title).setType(0).build()
      fun append(title: String, parent: String?) = framework.onSectionAppend(
        BuildMessages.SectionAppend.newBuilder().setSection(section(title)).apply { if (parent != null) setParentSection(section(parent)) }.build(), 7)
      fun message(severity: Long, title: String, line: Long, column: Long, parent: String, path: java.nio.file.Path = main) = framework.onMessageAppend(
        BuildMessages.MessageAppend.newBuilder().setParentSection(section(parent)).setBuildMessage(
          BuildMessages.BuildLogMessage.newBuilder().setIdentifier(title).setTitle(title).setSeverity(severity).setDocumentPath(path.toString())
            .setStartingLineNumber(line).setStartingColumnNumber(column).setEndingLineNumber(line).setEndingColumnNumber(column + 5)).build(), 7)
      fun close(title: String) = framework.onSectionClose(BuildMessages.SectionClose.newBuilder().setSection(section(title)).build(), 7)
      append("Build target App", null)
      append("Check dependencies", "Build target App")
      close("Check dependencies")
      append("Compile main.swift", "Build target App")
      message(1, "result of call is unused", 0, 0, "Compile main.swift")
      message(2, "cannot find 'greet' in scope", 1, 0, "Compile main.swift")
      close("Compile main.swift")
      append("Link App", "Build target App")
      close("Link App")
      // a message past the end of its file (the file changed since the build)
      append("Compile Format.swift", "Build target App")
      message(2, "expected '}'", 40, 0, "Compile Format.swift", format)
      close("Compile Format.swift")
      // the events reach the listener on the event thread
      SwingUtilities.invokeAndWait { }

      val structure = panel.errorViewStructure as XcodeBuildErrorViewStructure
      fun place(element: ErrorTreeElement) = ((element as NavigatableMessageElement).navigatable as? OpenFileDescriptor)
        ?.let { " -> ${it.file.name}:${it.line}:${it.column}" + if (it.canNavigate()) "" else " (cannot navigate)" } ?: ""
      fun tree(element: Any = structure.rootElement, indent: String = ""): List<String> =
        structure.getChildElements(element).flatMap { listOf(indent + (it as ErrorTreeElement).text[0] + place(it)) + tree(it, "$indent  ") }
      val trees = XcodeBuildErrorViewStructure.FilterMode.values().map { mode ->
        structure.filterMode = mode
        tree()
      }
      val stale = listOf("  Compile Format.swift", "    expected '}' -> Format.swift:40:0")
      assertEquals(listOf(
        listOf("Build target App", "  Check dependencies", "  Compile main.swift", "    result of call is unused -> main.swift:0:0",
               "    cannot find 'greet' in scope -> main.swift:1:0", "  Link App") + stale,
        listOf("Build target App", "  Compile main.swift", "    result of call is unused -> main.swift:0:0", "    cannot find 'greet' in scope -> main.swift:1:0") + stale,
        listOf("Build target App", "  Compile main.swift", "    cannot find 'greet' in scope -> main.swift:1:0") + stale),
        trees)
      // opening it puts the caret at the file's end, as the platform does with a place past the end
      val place = (structure.getChildElements(structure.getChildElements(structure.getChildElements(structure.rootElement)[0]).last())[0]
        as NavigatableMessageElement).navigatable as OpenFileDescriptor
      place.navigate(true)
      assertEquals(Files.readString(format).length, FileEditorManager.getInstance(project).openTextEditor(place, true)!!.caretModel.offset)
    }
    finally {
      ProjectManager.getInstance().closeProject(project)
      dir.toFile().deleteRecursively()
    }
  }
}
