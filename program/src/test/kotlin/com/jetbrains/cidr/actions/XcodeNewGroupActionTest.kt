package com.jetbrains.cidr.actions

import com.intellij.ide.IdeView
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.AppCodeDataKeys
import com.jetbrains.cidr.OCDataKeys
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/**
 * New Group (OCNewGroupAction) as the project view runs it, behind the paid-edition check: on the hand-made project
 * samples/HelloXcode read without the Xcode workspace, the group chosen in the data context, the host's user typing
 * the name into the dialog; the written project.pbxproj read back.
 */
class XcodeNewGroupActionTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  private val dir: File = Files.createTempDirectory("HelloXcode").toFile().also { File("../samples/HelloXcode").copyRecursively(it) }
  private val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")

  @AfterEach
  fun cleanUp() {
    Messages.setHostInput(null)
    dir.deleteRecursively()
  }

  /** Runs New Group on the group App; the user types the answers in turn (null cancels). */
  private fun newGroupInApp(vararg answers: String?): PsiElement? {
    val file = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
    val typed = answers.iterator()
    Messages.setHostInput { _, _ -> typed.next() }
    var selected: PsiElement? = null
    val view = object : IdeView {
      override fun getDirectories(): Array<PsiDirectory> = emptyArray()
      override fun getOrChooseDirectory(): PsiDirectory? = null
      override fun selectElement(element: PsiElement) { selected = element }
    }
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> file.project
        AppCodeDataKeys.PROJECT_FILE.name -> file
        OCDataKeys.GROUP.name -> file.findGroupByPath(listOf("App"))
        LangDataKeys.IDE_VIEW.name -> view
        else -> null
      }
    }
    OCNewGroupAction().actionPerformed(AnActionEvent(context, "ProjectViewPopup"))
    // the edit is pending in the project model until its notifications are fired, which writes project.pbxproj
    file.manipulator.firePendingNotifications()
    return selected
  }

  @Test
  fun `adds the typed group with its folder to the group and writes the project`() {
    val before = pbxproj.readText()
    val selected = newGroupInApp("Models")
    val after = pbxproj.readText()
    val newId = Regex("([0-9A-F]{24}) /\\* Models \\*/").find(after)!!.groupValues[1]
    // the new group's object (placed among the objects by its new id) and the rest of the text
    val block = "\t\tNEW /* Models */ = {\n\t\t\tisa = PBXGroup;\n\t\t\tchildren = (\n\t\t\t);\n\t\t\tpath = Models;\n\t\t\tsourceTree = \"<group>\";\n\t\t};\n"
    val written = after.replace(newId, "NEW")
    assertTrue(written.contains(block), written)
    assertEquals(before.trimEnd()
                   .replace("\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n\t\t\t);\n\t\t\tpath = App;",
                            "\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n\t\t\t\tNEW /* Models */,\n\t\t\t);\n\t\t\tpath = App;"),
                 written.replaceFirst(block, "").trimEnd())
    assertTrue(File(dir, "App/Models").isDirectory)
    assertEquals("Models", (selected as PbxGroupPsiElement).group.displayName)
  }

  @Test
  fun `refuses an empty name and the name of a child of the group, asks again and leaves the project unchanged when cancelled`() {
    val before = pbxproj.readText()
    val out = java.io.ByteArrayOutputStream()
    val old = System.out
    System.setOut(java.io.PrintStream(out, true))
    try {
      assertEquals(null, newGroupInApp("  ", "Views", null))
    }
    finally {
      System.setOut(old)
    }
    val ask = "[input] New Group: Enter group name\n"
    assertEquals(ask + "[error] Error: A name should be specified\n" + ask + "[error] Error: Group with the name \"Views\" already exists\n" + ask,
                 out.toString())
    assertEquals(before, pbxproj.readText())
  }
}
