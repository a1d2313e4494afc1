/*
 * Checks when the CocoaPods action groups and the Ruby choice action are shown, against a host
 * started on a project folder. The first test runs the host once on a copy of the HelloXcode
 * sample. It then calls update and actionPerformed directly on action objects with hand-built
 * events and reads each event's presentation. The second test drives the groups only through the
 * host's `action` command and reads the replies it prints. Each test works in its own temporary
 * folder and removes it in a finally block, so a failed assertion still cleans up.
 */
package com.jetbrains.cidr.cocoapods

import com.intellij.idea.Main
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.cidr.OCDataKeys
import com.jetbrains.cidr.cocoapods.actions.ProjectViewActionGroup
import com.jetbrains.cidr.cocoapods.actions.SelectRubyAction
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** CocoaPods: the actions that the registered settings service and the project model decide. */
class CocoaPodsActionsTest {
  @Test
  fun `Ruby SDK choice is offered while none is set, the pods group shows for the project's main group alone`() {
    val dir = Files.createTempDirectory("HelloXcode").toFile()
    try {
      File("../samples/HelloXcode").copyRecursively(dir)
      val out = ByteArrayOutputStream()
      // The host is run once, with only `exit` on its input, before any action object is built,
      // because the actions read state the host sets up.
      Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(out, true))

      val select = AnActionEvent(DataContext.EMPTY_CONTEXT, "MainMenu")
      SelectRubyAction().update(select)
      // The fresh configuration has no Ruby chosen, so update leaves the choice enabled and
      // visible.
      assertTrue(select.presentation.isEnabledAndVisible)
      val settings = System.out
      // actionPerformed prints the settings page to System.out, so standard output is pointed at
      // the same buffer during the call. It is restored in finally, even if the call throws.
      System.setOut(PrintStream(out, true))
      try { SelectRubyAction().actionPerformed(select) } finally { System.setOut(settings) }
      // The buffer also holds the host's start-up text from the run above, so only containment is
      // checked, with the whole text as the failure message.
      assertTrue(out.toString().contains("Settings: CocoaPods"), out.toString())

      val file = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
      val main = file.projectObject.mainGroup
      val app = file.findGroupByPath(listOf("App"))!!
      fun shown(vararg selected: Any): Boolean {
        // The data context answers only the selected-elements key, with the vararg array as given;
        // every other key yields null.
        val e = AnActionEvent({ id -> if (id == OCDataKeys.SELECTED_ELEMENTS.name) selected else null }, "ProjectViewPopup")
        ProjectViewActionGroup().update(e)
        return e.presentation.isEnabledAndVisible
      }
      // The main group alone shows the group. The App subgroup hides it, and so does the main
      // group selected together with another element.
      assertEquals(listOf(true, false, false), listOf(shown(main), shown(app), shown(main, app)))
    } finally {
      dir.deleteRecursively()
    }
  }

  @Test
  fun `the CocoaPods groups of the Podfile editor and of the project view show for a Podfile alone`() {
    val dir = Files.createTempDirectory("pods").toFile()
    try {
      File(dir, "Podfile").writeText("target 'App' do\n  pod 'Alamofire', '~> 5.0'\nend\n")
      File(dir, "main.swift").writeText("let a = 1\n")
      val out = ByteArrayOutputStream()
      // The editor-group commands name a file and a line:column, and the project-view commands
      // name a file only. The host answers each command with one line.
      val commands = "action CocoaPods.EditorGroup Podfile:2:3\naction CocoaPods.EditorGroup main.swift:1:1\n" +
                     "action CocoaPods.ProjectViewGroup Podfile\naction CocoaPods.ProjectViewGroup main.swift\nexit\n"
      Main.run(listOf(dir.toString()), commands.byteInputStream(), PrintStream(out, true))
      // Only the text after the host's help banner is compared: for both groups, the Podfile gives
      // performed and main.swift gives disabled.
      assertEquals("performed\ndisabled\nperformed\ndisabled\n", out.toString().substringAfter("Type 'help' for the commands.\n"))
    } finally {
      dir.deleteRecursively()
    }
  }
}
