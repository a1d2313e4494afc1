package com.jetbrains.cidr.actions

import com.intellij.ide.IdeView
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.ui.Messages
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.AppCodeDataKeys
import com.jetbrains.cidr.OCDataKeys
import com.jetbrains.cidr.projectView.XcodeViewNode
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
  fun `New Group from Selection moves the selected files with their references into the typed group and its folder`() {
    val original = pbxproj.readText()
    val file = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
    val views = file.findGroupByPath(listOf("App", "Views"))!!
    val selected = listOf("ListView.swift", "DetailView.swift").map { name ->
      File(dir, "App/Views/$name").writeText("struct ${name.removeSuffix(".swift")} {}\n")
      file.manipulator.addFile(File(dir, "App/Views/$name").path, arrayOf(file.findTarget("HelloApp")!!), views, false).reference
    }
    Messages.setHostInput { _, _ -> "Screens" }
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> file.project
        AppCodeDataKeys.PROJECT_FILE.name -> file
        CommonDataKeys.NAVIGATABLE_ARRAY.name -> selected.map { XcodeViewNode(file.project, it, null) }.toTypedArray<Navigatable>()
        LangDataKeys.IDE_VIEW.name -> object : IdeView {
          override fun getDirectories(): Array<PsiDirectory> = emptyArray()
          override fun getOrChooseDirectory(): PsiDirectory? = null
          override fun selectElement(element: PsiElement) {}
        }
        else -> null
      }
    }
    OCNewGroupFromSelectionAction().actionPerformed(AnActionEvent(context, "ProjectViewPopup"))

    val viewsDir = File(dir, "App/Views")
    assertEquals(listOf("ContentView.swift", "Screens/DetailView.swift", "Screens/ListView.swift"),
                 viewsDir.walk().filter { it.isFile }.map { it.relativeTo(viewsDir).path }.sorted().toList())
    // the new objects, by their new ids, then the rest of the text
    val ids = Regex("([0-9A-F]{24}) /\\* (Screens|ListView.swift|DetailView.swift|ListView.swift in Sources|DetailView.swift in Sources) \\*/ = ")
      .findAll(pbxproj.readText()).associate { it.groupValues[2] to it.groupValues[1] }
    val written = ids.entries.fold(pbxproj.readText()) { text, (name, id) -> text.replace(id, name.uppercase().replace(' ', '_')) }
    val blocks = listOf("ListView", "DetailView").flatMap { name ->
      val ref = "${name.uppercase()}.SWIFT /* $name.swift */"
      listOf("\t\t${name.uppercase()}.SWIFT_IN_SOURCES /* $name.swift in Sources */ = {isa = PBXBuildFile; fileRef = $ref; };\n",
             "\t\t$ref = {isa = PBXFileReference; lastKnownFileType = sourcecode.swift; path = $name.swift; sourceTree = \"<group>\"; };\n")
    } + "\t\tSCREENS /* Screens */ = {\n\t\t\tisa = PBXGroup;\n\t\t\tchildren = (\n\t\t\t\tLISTVIEW.SWIFT /* ListView.swift */,\n" +
        "\t\t\t\tDETAILVIEW.SWIFT /* DetailView.swift */,\n\t\t\t);\n\t\t\tpath = Screens;\n\t\t\tsourceTree = \"<group>\";\n\t\t};\n"
    blocks.forEach { assertTrue(written.contains(it), written) }
    assertEquals(original
                   .replace("\t\t\t\tA1B2C3D4E5F6000000000002 /* ContentView.swift */,\n",
                            "\t\t\t\tA1B2C3D4E5F6000000000002 /* ContentView.swift */,\n\t\t\t\tSCREENS /* Screens */,\n")
                   .replace("\t\t\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */,\n",
                            "\t\t\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */,\n" +
                            "\t\t\t\tLISTVIEW.SWIFT_IN_SOURCES /* ListView.swift in Sources */,\n\t\t\t\tDETAILVIEW.SWIFT_IN_SOURCES /* DetailView.swift in Sources */,\n"),
                 blocks.fold(written) { text, block -> text.replace(block, "") })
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
