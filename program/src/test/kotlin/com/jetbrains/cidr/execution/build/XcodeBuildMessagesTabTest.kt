package com.jetbrains.cidr.execution.build

import com.intellij.ide.errorTreeView.ErrorTreeElement
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.content.MessageView
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/**
 * Behind the paid-edition check: the Xcode build's Messages tab as the build log's sections and messages come in
 * (grouped by file), shown by the filter mode: a closed section only with a message the mode shows, a running one always.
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
}
