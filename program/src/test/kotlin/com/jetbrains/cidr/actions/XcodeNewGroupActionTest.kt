/*
 * Runs New Group and New Group from Selection through hand-built data contexts on a fresh
 * temporary copy of the sample, then reads project.pbxproj back. newGroupInApp answers prompts
 * from a list in turn and records what the action selects in the view. newGroupFromSelection hands
 * the chosen references to the action as project view nodes. Checks replace generated 24-hex ids
 * with readable names, require each new object block, and then compare the remaining text with the
 * original plus the expected list edits.
 */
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
import com.jetbrains.cidr.xcode.model.PBXReference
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
  /**
   * Loaded once, before any instance is created.
   */
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  /**
   * Made for each test instance, so the tests never share edits.
   */
  private val dir: File = Files.createTempDirectory("HelloXcode").toFile().also { File("../samples/HelloXcode").copyRecursively(it) }
  private val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")

  @AfterEach
  fun cleanUp() {
    // The hook is reset before the copy is deleted, so a test that fails mid-prompt leaves no
    // answers to the next one.
    Messages.setHostInput(null)
    dir.deleteRecursively()
  }

  /** Runs New Group on the group App; the user types the answers in turn (null cancels). */
  private fun newGroupInApp(vararg answers: String?): PsiElement? {
    // Loaded inside the helper, after any set-up the test did, so it reads the current project
    // file.
    val file = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
    val typed = answers.iterator()
    // Each prompt takes the next answer in turn; a prompt beyond the given answers makes next()
    // throw NoSuchElementException.
    Messages.setHostInput { _, _ -> typed.next() }
    var selected: PsiElement? = null
    val view = object : IdeView {
      // No directories, so the new group's folder has to be made by the action from the group's
      // path and not taken from the view.
      override fun getDirectories(): Array<PsiDirectory> = emptyArray()
      override fun getOrChooseDirectory(): PsiDirectory? = null
      override fun selectElement(element: PsiElement) { selected = element }
    }
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> file.project
        AppCodeDataKeys.PROJECT_FILE.name -> file
        // The group to add to is supplied under the GROUP key.
        OCDataKeys.GROUP.name -> file.findGroupByPath(listOf("App"))
        LangDataKeys.IDE_VIEW.name -> view
        else -> null
      }
    }
    OCNewGroupAction().actionPerformed(AnActionEvent(context, "ProjectViewPopup"))
    // Null when the action selected nothing, as after a cancel.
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
    // Replacing the id everywhere turns both the definition and the entry in App's children into
    // NEW.
    val written = after.replace(newId, "NEW")
    assertTrue(written.contains(block), written)
    // Apart from the new block, the only change is NEW after Info.plist in App's children; both
    // sides are trimmed at the end before comparing.
    assertEquals(before.trimEnd()
                   .replace("\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n\t\t\t);\n\t\t\tpath = App;",
                            "\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n\t\t\t\tNEW /* Models */,\n\t\t\t);\n\t\t\tpath = App;"),
                 written.replaceFirst(block, "").trimEnd())
    assertTrue(File(dir, "App/Models").isDirectory)
    // The action selects the new group's PSI element in the view.
    assertEquals("Models", (selected as PbxGroupPsiElement).group.displayName)
  }

  /** Runs New Group from Selection on the selected references; the user types the name. */
  private fun newGroupFromSelection(file: PBXProjectFile, selected: List<PBXReference>, name: String) {
    // Every prompt is answered with the same name.
    Messages.setHostInput { _, _ -> name }
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> file.project
        AppCodeDataKeys.PROJECT_FILE.name -> file
        // Each reference is wrapped in an XcodeViewNode and passed as a navigatable, the form in
        // which the action reads the selection.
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
  }

  @Test
  fun `New Group from Selection moves the selected files with their references into the typed group and its folder`() {
    val original = pbxproj.readText()
    val file = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
    val views = file.findGroupByPath(listOf("App", "Views"))!!
    // Two new files are written and added to Views and to HelloApp, so the selection has both file
    // references and build files.
    val selected = listOf("ListView.swift", "DetailView.swift").map { name ->
      File(dir, "App/Views/$name").writeText("struct ${name.removeSuffix(".swift")} {}\n")
      file.manipulator.addFile(File(dir, "App/Views/$name").path, arrayOf(file.findTarget("HelloApp")!!), views, false).reference
    }
    // Moves the two new files into a group named Screens.
    newGroupFromSelection(file, selected, "Screens")

    val viewsDir = File(dir, "App/Views")
    // On disk, both files end up in Views/Screens while ContentView.swift stays where it was.
    assertEquals(listOf("ContentView.swift", "Screens/DetailView.swift", "Screens/ListView.swift"),
                 viewsDir.walk().filter { it.isFile }.map { it.relativeTo(viewsDir).path }.sorted().toList())
    // the new objects, by their new ids, then the rest of the text
    val ids = Regex("([0-9A-F]{24}) /\\* (Screens|ListView.swift|DetailView.swift|ListView.swift in Sources|DetailView.swift in Sources) \\*/ = ")
      .findAll(pbxproj.readText()).associate { it.groupValues[2] to it.groupValues[1] }
    // The new ids get readable names, for example 'ListView.swift in Sources' becomes
    // LISTVIEW.SWIFT_IN_SOURCES.
    val written = ids.entries.fold(pbxproj.readText()) { text, (name, id) -> text.replace(id, name.uppercase().replace(' ', '_')) }
    // A build file and a file reference for each moved file, plus Screens listing them in
    // selection order.
    val blocks = listOf("ListView", "DetailView").flatMap { name ->
      val ref = "${name.uppercase()}.SWIFT /* $name.swift */"
      listOf("\t\t${name.uppercase()}.SWIFT_IN_SOURCES /* $name.swift in Sources */ = {isa = PBXBuildFile; fileRef = $ref; };\n",
             "\t\t$ref = {isa = PBXFileReference; lastKnownFileType = sourcecode.swift; path = $name.swift; sourceTree = \"<group>\"; };\n")
    } + "\t\tSCREENS /* Screens */ = {\n\t\t\tisa = PBXGroup;\n\t\t\tchildren = (\n\t\t\t\tLISTVIEW.SWIFT /* ListView.swift */,\n" +
        "\t\t\t\tDETAILVIEW.SWIFT /* DetailView.swift */,\n\t\t\t);\n\t\t\tpath = Screens;\n\t\t\tsourceTree = \"<group>\";\n\t\t};\n"
    // The whole written text is the failure message for a missing block.
    blocks.forEach { assertTrue(written.contains(it), written) }
    // The rest equals the original plus Screens after ContentView.swift in Views' children and the
    // two build files after ContentView's in HelloApp's sources.
    assertEquals(original
                   .replace("\t\t\t\tA1B2C3D4E5F6000000000002 /* ContentView.swift */,\n",
                            "\t\t\t\tA1B2C3D4E5F6000000000002 /* ContentView.swift */,\n\t\t\t\tSCREENS /* Screens */,\n")
                   .replace("\t\t\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */,\n",
                            "\t\t\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */,\n" +
                            "\t\t\t\tLISTVIEW.SWIFT_IN_SOURCES /* ListView.swift in Sources */,\n\t\t\t\tDETAILVIEW.SWIFT_IN_SOURCES /* DetailView.swift in Sources */,\n"),
                 blocks.fold(written) { text, block -> text.replace(block, "") })
  }

  @Test
  fun `New Group from Selection moves a localized file as a variant group with its variants and its build file`() {
    // the hand-made group App/Plants: Names.strings in English and French, in the app's resources, and a missing Gone.swift
    listOf("en", "fr").forEach { File(dir, "App/Plants/$it.lproj").mkdirs(); File(dir, "App/Plants/$it.lproj/Names.strings").writeText("\"rose\" = \"Rose\";\n") }
    // id(n) appends n to a 22-character prefix, so n must have two digits to make a 24-character
    // id, for example id(37) gives A1B2C3D4E5F60000000000 followed by 37.
    val id = { n: Int -> "A1B2C3D4E5F60000000000$n" }
    // A 'name =' entry is written only when the name differs from the path, as for the en and fr
    // variants.
    fun ref(id: String, name: String, type: String, path: String) =
      "\t\t$id /* $name */ = {isa = PBXFileReference; lastKnownFileType = $type; ${if (name == path) "" else "name = $name; "}path = $path; sourceTree = \"<group>\"; };\n"
    fun buildFile(id: String, name: String, phase: String, ref: String) = "\t\t$id /* $name in $phase */ = {isa = PBXBuildFile; fileRef = $ref /* $name */; };\n"
    // One group object of the given kind, with the children lines and attribute lines as given.
    fun group(kind: String, id: String, name: String, children: String, attributes: String) =
      "\t\t$id /* $name */ = {\n\t\t\tisa = $kind;\n\t\t\tchildren = (\n$children\t\t\t);\n$attributes\t\t\tsourceTree = \"<group>\";\n\t\t};\n"
    fun child(id: String, name: String) = "\t\t\t\t$id /* $name */,\n"
    // A whole PBXVariantGroup section holding one group, Names.strings, with the children en and
    // fr.
    fun variants(id: String, en: String, fr: String) = "/* Begin PBXVariantGroup section */\n" +
      group("PBXVariantGroup", id, "Names.strings", child(en, "en") + child(fr, "fr"), "\t\t\tname = Names.strings;\n") + "/* End PBXVariantGroup section */\n\n"
    // A resources phase whose only file is the Names.strings build file.
    val resources = "\t\t${id(37)} /* Resources */ = {\n\t\t\tisa = PBXResourcesBuildPhase;\n\t\t\tbuildActionMask = 2147483647;\n\t\t\tfiles = (\n" +
      child(id(35), "Names.strings in Resources") + "\t\t\t);\n\t\t\trunOnlyForDeploymentPostprocessing = 0;\n\t\t};\n"
    // Inserts text after every occurrence of the anchor.
    fun String.after(anchor: String, text: String) = replace(anchor, anchor + text)
    // Inserts text before every occurrence of the anchor.
    fun String.before(anchor: String, text: String) = replace(anchor, text + anchor)
    val refs = ref(id(32), "en", "text.plist.strings", "en.lproj/Names.strings") + ref(id(33), "fr", "text.plist.strings", "fr.lproj/Names.strings")
    // Extends the sample: Plants follows Info.plist in App and holds the variant group
    // Names.strings (31) and Gone.swift (34), whose file is never written. A Resources phase (37)
    // follows the Frameworks entry, and build files 35 and 36 join Resources and HelloApp's
    // sources.
    val original = pbxproj.readText()
      .before("/* End PBXBuildFile section */", buildFile(id(35), "Names.strings", "Resources", id(31)) + buildFile(id(36), "Gone.swift", "Sources", id(34)))
      .before("/* End PBXFileReference section */", refs + ref(id(34), "Gone.swift", "sourcecode.swift", "Gone.swift"))
      .after("\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n", child(id(30), "Plants"))
      .before("/* End PBXGroup section */",
              group("PBXGroup", id(30), "Plants", child(id(31), "Names.strings") + child(id(34), "Gone.swift"), "\t\t\tpath = Plants;\n"))
      .after("\t\t\t\tA1B2C3D4E5F6000000000018 /* Frameworks */,\n", child(id(37), "Resources"))
      .before("/* Begin PBXSourcesBuildPhase section */", "/* Begin PBXResourcesBuildPhase section */\n$resources/* End PBXResourcesBuildPhase section */\n\n")
      .after("\t\t\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */,\n", child(id(36), "Gone.swift in Sources"))
      .before("/* Begin XCBuildConfiguration section */", variants(id(31), id(32), id(33)))
    // Written before loading, so the model reads the extended project.
    pbxproj.writeText(original)
    val file = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
    // The selection is every child of Plants: the variant group and the missing file.
    newGroupFromSelection(file, file.findGroupByPath(listOf("App", "Plants"))!!.children, "Texts")

    // the new objects, by their new ids (the old ones are gone), then the rest of the text
    val names = listOf("Texts", "Names.strings", "en", "fr", "Gone.swift", "Names.strings in Resources", "Gone.swift in Sources")
    // Every definition whose comment is one of these names has its id renamed; since the rest must
    // equal the original with the old objects taken out, this also shows that the old ids are
    // gone.
    val written = Regex("([0-9A-F]{24}) /\\* (${names.joinToString("|") { Regex.escape(it) }}) \\*/ = ").findAll(pbxproj.readText())
      .fold(pbxproj.readText()) { text, match -> text.replace(match.groupValues[1], match.groupValues[2].uppercase().replace(' ', '_')) }
    // The variant group keeps its en and fr children under new ids, and Texts is written with
    // 'name = Texts' where Plants had a path.
    val blocks = listOf(buildFile("NAMES.STRINGS_IN_RESOURCES", "Names.strings", "Resources", "NAMES.STRINGS"),
                        buildFile("GONE.SWIFT_IN_SOURCES", "Gone.swift", "Sources", "GONE.SWIFT"),
                        ref("EN", "en", "text.plist.strings", "en.lproj/Names.strings"), ref("FR", "fr", "text.plist.strings", "fr.lproj/Names.strings"),
                        ref("GONE.SWIFT", "Gone.swift", "sourcecode.swift", "Gone.swift"),
                        group("PBXGroup", "TEXTS", "Texts", child("NAMES.STRINGS", "Names.strings") + child("GONE.SWIFT", "Gone.swift"), "\t\t\tname = Texts;\n"),
                        variants("NAMES.STRINGS", "EN", "FR"))
    // The whole written text is the failure message for a missing block.
    blocks.forEach { assertTrue(written.contains(it), written) }
    // Compared with the original: the old build files, references and variant section are removed,
    // and Plants' two children become the single Texts. The phase entries keep their places with
    // new ids.
    assertEquals(original
                   .replace(buildFile(id(35), "Names.strings", "Resources", id(31)) + buildFile(id(36), "Gone.swift", "Sources", id(34)), "")
                   .replace(refs + ref(id(34), "Gone.swift", "sourcecode.swift", "Gone.swift"), "")
                   .replace(child(id(31), "Names.strings") + child(id(34), "Gone.swift"), child("TEXTS", "Texts"))
                   .replace(child(id(35), "Names.strings in Resources"), child("NAMES.STRINGS_IN_RESOURCES", "Names.strings in Resources"))
                   .replace(child(id(36), "Gone.swift in Sources"), child("GONE.SWIFT_IN_SOURCES", "Gone.swift in Sources"))
                   .replace(variants(id(31), id(32), id(33)), ""),
                 blocks.fold(written) { text, block -> text.replace(block, "") })
  }

  @Test
  fun `refuses an empty name and the name of a child of the group, asks again and leaves the project unchanged when cancelled`() {
    val before = pbxproj.readText()
    val out = java.io.ByteArrayOutputStream()
    val old = System.out
    System.setOut(java.io.PrintStream(out, true))
    try {
      // The answers in turn are a blank, the name of a child of App, then null to cancel; after
      // the cancel the action selects nothing.
      assertEquals(null, newGroupInApp("  ", "Views", null))
    }
    finally {
      System.setOut(old)
    }
    // Printed for every prompt, so three appear, one before each answer.
    val ask = "[input] New Group: Enter group name\n"
    // A blank answer counts as an empty name, and an existing child's name is refused; each
    // refusal is followed by the prompt again.
    assertEquals(ask + "[error] Error: A name should be specified\n" + ask + "[error] Error: Group with the name \"Views\" already exists\n" + ask,
                 out.toString())
    // Neither refusal nor the cancel writes the project.
    assertEquals(before, pbxproj.readText())
  }
}
