package com.jetbrains.cidr.wizard

import com.intellij.idea.runLoggingNoError
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/**
 * New Xcode Project from the start (`newproject`): the registered action's wizard lists the stand-in installation's
 * templates, takes the product name and the folder and makes the project from the App template, which then opens.
 */
class NewXcodeProjectWizardTest {
  private val dir = Files.createTempDirectory("wizard").also { Files.createDirectories(it.resolve("out")) }

  @AfterEach
  fun cleanUp() {
    // the project the wizard opened stays open after the host's exit (which closes the host's own)
    ProjectManager.getInstance().openProjects.forEach { ProjectManager.getInstance().closeProject(it) }
    dir.toFile().deleteRecursively()
  }

  @Test
  fun `a new project from the App template, whose main file resolves in the session, and a second one of the name refused by the folder chooser`() {
    val lines = runLoggingNoError(dir, "newproject out Hello\nresolve out/Hello/Hello/main.swift:1:1\nnewproject out Hello\nexit\n").lines().dropWhile { !it.startsWith("Opened") }.drop(1).dropLastWhile { it.isEmpty() }
      .map { it.replace(Regex("""^(\S*/)?Swift\.swift:\d+:\d+ \[\d+,\d+\) """), "Swift.swift: ") }
    val pages = listOf("Create New Project: 2 pages", "  macOS | [iOS] | Application", "  [App]", "  productName: Hello")
    assertEquals(pages + listOf("created out/Hello/Hello.xcodeproj/project.pbxproj", "created out/Hello/Hello/main.swift",
                                "print(\"Hello, Hello\")", "opened out/Hello",
                                "Swift.swift: public func print(_ items: Any..., separator: String = \" \", terminator: String = \"\\\\n\")") +
                 pages + listOf("[error] Product Directory Already Exists: Directory '${dir.resolve("out/Hello")}' already exists and not empty.",
                                "", "Please choose another directory.", "the wizard did not finish", "no file created"),
                 lines)
  }
}
