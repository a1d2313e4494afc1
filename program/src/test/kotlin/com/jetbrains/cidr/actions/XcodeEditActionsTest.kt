/*
 * Each test edits its own temporary copy of the sample project, made by the field initializers
 * because JUnit creates a new instance for each test, and cleanUp deletes it afterwards. selection
 * builds the data context that the project view would hand an action, with App as the context
 * group and its folder as the view's directory. Checks on project.pbxproj follow one pattern.
 * Generated 24-hex ids are replaced by readable names, and each new object block must be present.
 * Once those blocks are removed, the rest must equal the original text with the expected list
 * edits.
 */
package com.jetbrains.cidr.actions

import com.intellij.ide.IdeView
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.AppCodeDataKeys
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.refactoring.AppCodeGroupRenameHandler
import com.jetbrains.cidr.xcode.model.PBXGroup
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.model.PBXTarget
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/**
 * Editing the project as the project view's actions do, behind the paid-edition check: on the hand-made project
 * samples/HelloXcode read without the Xcode workspace. Add Files' folder walk and Manage Targets' change run the actions'
 * own code after their dialogs (reached reflectively: the dialogs list the groups of the workspace's projects, which
 * stays behind the check); Exclude from Xcode Project, Restore File Layout and Rename Group run as the actions do, the
 * selection in the data context. The written project.pbxproj is read back after each action.
 */
class XcodeEditActionsTest {
  /**
   * Runs once per class, before the first instance exists, so the registry is loaded before any
   * field initializer loads the project.
   */
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  /**
   * Runs for each test instance, so no test sees another's edits.
   */
  private val dir: File = Files.createTempDirectory("HelloXcode").toFile().also { File("../samples/HelloXcode").copyRecursively(it) }
  private val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")
  /**
   * Loaded after the copy exists; every action below changes this model, which writes
   * project.pbxproj.
   */
  private val file = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))

  @AfterEach
  fun cleanUp() {
    dir.deleteRecursively()
  }

  /** The project view's data for a selection of these items in the group App (its folder in the view). */
  private fun selection(vararg items: Any): AnActionEvent {
    // The group App, returned for the context-group key; it is looked up again on each call, so it
    // reflects earlier edits.
    val app = file.findGroupByPath(listOf("App"))
    // Both !! fail the test if the folder App is missing on disk or has no PSI directory.
    val appDir = PsiManager.getInstance(file.project).findDirectory(LocalFileSystem.getInstance().findFileByIoFile(File(dir, "App"))!!)!!
    val view = object : IdeView {
      override fun getDirectories(): Array<PsiDirectory> = arrayOf(appDir)
      override fun getOrChooseDirectory(): PsiDirectory = appDir
      override fun selectElement(element: PsiElement) {}
    }
    // Only these five keys answer; every other id gives null, so the action sees any other data as
    // absent.
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> file.project
        AppCodeDataKeys.PROJECT_FILE.name -> file
        AppCodeDataKeys.CONTEXT_GROUP.name -> app
        LangDataKeys.IDE_VIEW.name -> view
        // A new array on every request, holding the given items in order.
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(*items)
        else -> null
      }
    }
    return AnActionEvent(context, "ProjectViewPopup")
  }

  @Test
  fun `adds a folder as a group with its file to a target, moves a file to another target and excludes a file`() {
    val before = pbxproj.readText()
    val app = file.findTarget("HelloApp")!!
    val kit = file.findTarget("Kit")!!
    // Add Files on the folder App/Models, groups created: the folder becomes a group, its file joins the chosen target
    File(dir, "App/Models").mkdirs()
    File(dir, "App/Models/Item.swift").writeText("struct Item {}\n")
    // addFile is private, so it is reached by reflection; it is invoked with a null receiver,
    // which works only because it is static.
    OCAddFilesToProjectAction::class.java.getDeclaredMethod("addFile", Project::class.java, VirtualFile::class.java, PBXGroup::class.java,
                                                             Array<PBXTarget>::class.java, FileSymbolTablesCache::class.java, Boolean::class.javaPrimitiveType)
      .apply { isAccessible = true }
      .invoke(null, file.project, LocalFileSystem.getInstance().refreshAndFindFileByIoFile(File(dir, "App/Models")),
              file.findGroupByPath(listOf("App")), arrayOf(app), FileSymbolTablesCache.getInstance(file.project), true)
    // Manage Targets on ContentView.swift: the dialog starts with the targets it is in, HelloApp is unticked, Kit ticked
    val contentView = file.findGroupByPath(listOf("App", "Views"))!!.children.single()
    val initial = mutableListOf<String>()
    // collectTargets fills the first list with the names of the targets that build the given
    // references.
    OCChangeTargetAction.collectTargets(listOf(contentView), initial, mutableListOf())
    assertEquals(listOf("HelloApp"), initial)
    // Kit goes in as the targets to set and an empty list as the other; the text checked below
    // shows ContentView.swift's old build file gone and a new one in Kit's sources.
    OCChangeTargetAction::class.java.getDeclaredMethod("setTargetsForReferences", PBXProjectFile::class.java, Collection::class.java,
                                                       List::class.java, List::class.java)
      .apply { isAccessible = true }
      .invoke(null, file, listOf(contentView), listOf(kit), emptyList<PBXTarget>())

    // the new objects, by their new ids, then the rest of the text
    val ids = Regex("([0-9A-F]{24}) /\\* (Models|Item.swift|Item.swift in Sources|ContentView.swift in Sources) \\*/ = ")
      .findAll(pbxproj.readText()).associate { it.groupValues[2] to it.groupValues[1] }
    assertEquals(setOf("Models", "Item.swift", "Item.swift in Sources", "ContentView.swift in Sources"), ids.keys)
    // Each new id becomes its name uppercased with spaces as underscores, for example 'Item.swift
    // in Sources' becomes ITEM.SWIFT_IN_SOURCES, so the text no longer depends on generated ids.
    val written = ids.entries.fold(pbxproj.readText()) { text, (name, id) -> text.replace(id, name.uppercase().replace(' ', '_')) }
    val blocks = listOf(
      "\t\tCONTENTVIEW.SWIFT_IN_SOURCES /* ContentView.swift in Sources */ = {isa = PBXBuildFile; fileRef = A1B2C3D4E5F6000000000002 /* ContentView.swift */; };\n",
      "\t\tITEM.SWIFT_IN_SOURCES /* Item.swift in Sources */ = {isa = PBXBuildFile; fileRef = ITEM.SWIFT /* Item.swift */; };\n",
      "\t\tITEM.SWIFT /* Item.swift */ = {isa = PBXFileReference; lastKnownFileType = sourcecode.swift; path = Item.swift; sourceTree = \"<group>\"; };\n",
      "\t\tMODELS /* Models */ = {\n\t\t\tisa = PBXGroup;\n\t\t\tchildren = (\n\t\t\t\tITEM.SWIFT /* Item.swift */,\n\t\t\t);\n\t\t\tpath = Models;\n\t\t\tsourceTree = \"<group>\";\n\t\t};\n")
    // The whole written text is the failure message, so a missing block shows what was written
    // instead.
    blocks.forEach { assertTrue(written.contains(it), written) }
    // Compared with the original: ContentView's old build file is gone, and Models follows
    // Info.plist in App's children. Item.swift's build file takes the old entry's place in
    // HelloApp's sources, and ContentView's new build file follows Kit.swift in Kit's sources.
    val expected = before
      .replace("\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */ = {isa = PBXBuildFile; fileRef = A1B2C3D4E5F6000000000002 /* ContentView.swift */; };\n", "")
      .replace("\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n", "\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n\t\t\t\tMODELS /* Models */,\n")
      .replace("\t\t\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */,\n", "\t\t\t\tITEM.SWIFT_IN_SOURCES /* Item.swift in Sources */,\n")
      .replace("\t\t\t\tA1B2C3D4E5F600000000000C /* Kit.swift in Sources */,\n",
               "\t\t\t\tA1B2C3D4E5F600000000000C /* Kit.swift in Sources */,\n\t\t\t\tCONTENTVIEW.SWIFT_IN_SOURCES /* ContentView.swift in Sources */,\n")
    // Removing the checked blocks leaves only the edits to existing objects to compare.
    assertEquals(expected, blocks.fold(written) { text, block -> text.replace(block, "") })

    // Exclude from Xcode Project on Info.plist, the question answered yes
    val exclude = OCIncludeExcludeAction()
    // The selection is the file reference of Info.plist in App.
    val event = selection(file.findGroupByPath(listOf("App"))!!.findChild("Info.plist")!!)
    exclude.update(event)
    // update must both enable the action and set its menu text for a selection of project files.
    assertEquals(true to "Exclude from Xcode Project...", event.presentation.isEnabled to event.presentation.text)
    exclude.actionPerformed(event)
    // Excluding must remove both the file reference object and its entry in App's children and
    // nothing else; the same id renaming makes the new text comparable with written.
    val info = "A1B2C3D4E5F6000000000003 /* Info.plist */"
    assertEquals(written.replace("\t\t$info = {isa = PBXFileReference; lastKnownFileType = text.plist.xml; path = Info.plist; sourceTree = \"<group>\"; };\n", "")
                   .replace("\t\t\t\t$info,\n", ""),
                 ids.entries.fold(pbxproj.readText()) { text, (name, id) -> text.replace(id, name.uppercase().replace(' ', '_')) })
  }

  @Test
  fun `a selection mixing a file of the project with one outside it leaves Exclude disabled and the project unchanged`() {
    val before = pbxproj.readText()
    // Notes.txt exists on disk in App but has no reference in the project.
    File(dir, "App/Notes.txt").writeText("notes\n")
    val notes = PsiManager.getInstance(file.project).findFile(LocalFileSystem.getInstance().findFileByIoFile(File(dir, "App/Notes.txt"))!!)!!
    val exclude = OCIncludeExcludeAction()
    // A mixed selection: one project reference and one plain PSI file.
    val event = selection(file.findGroupByPath(listOf("App"))!!.findChild("Info.plist")!!, notes)
    exclude.update(event)
    // One item outside the project disables the whole action.
    assertEquals(false, event.presentation.isEnabled)
    // Invoked anyway, to show that the action changes nothing even when it is run directly.
    exclude.actionPerformed(event)
    // Pending notifications are fired before the file is read back, so the comparison does not run
    // ahead of them.
    file.manipulator.firePendingNotifications()
    assertEquals(before, pbxproj.readText())
  }

  @Test
  fun `Restore File Layout makes the missing folders and empty files of the selected group and keeps the files there`() {
    // Views, with ContentView.swift, and Info.plist are removed from disk but stay referenced by
    // App.
    File(dir, "App/Views").deleteRecursively()
    File(dir, "App/Info.plist").delete()
    // AppDelegate.swift stays; its text is kept to show that restoring does not overwrite an
    // existing file.
    val appDelegate = File(dir, "App/AppDelegate.swift").readText()
    val restore = com.jetbrains.cidr.actions.internal.RestoreFileLayoutForReferenceAction()
    // The selection is the group App itself.
    val event = selection(file.findGroupByPath(listOf("App"))!!)
    restore.update(event)
    assertEquals(true, event.presentation.isEnabled)
    restore.actionPerformed(event)
    val app = File(dir, "App")
    // Missing referenced files come back empty, the missing Views folder is made again,
    // AppDelegate.swift keeps its text, and no other files appear.
    assertEquals(mapOf("AppDelegate.swift" to appDelegate, "Info.plist" to "", "Views/ContentView.swift" to ""),
                 app.walk().filter { it.isFile }.associate { it.relativeTo(app).path to it.readText() })
  }

  /** Rename on a group of the project view, the host's user typing the new name. */
  private fun renameGroup(path: List<String>, typed: String) {
    // !! fails the test for a path that names no group.
    val element = file.findGroupByPath(path)!!.psiElement
    // Every input prompt gets the typed name, whatever its title or message.
    Messages.setHostInput { _, _ -> typed }
    try {
      val context = DataContext { id -> if (id == CommonDataKeys.PSI_ELEMENT.name) element else null }
      AppCodeGroupRenameHandler().invoke(file.project, arrayOf(element), context)
    }
    finally {
      // Reset in finally so that no later test gets a stale answer.
      Messages.setHostInput(null)
    }
  }

  @Test
  fun `Rename Group renames the group and its folder and writes the project`() {
    val before = pbxproj.readText()
    renameGroup(listOf("App", "Views"), "Screens")
    // Only the group's comment in its own definition and in its parent's children, and its path,
    // change; its id stays the same.
    assertEquals(before.replace("\t\tA1B2C3D4E5F6000000000016 /* Views */ = {", "\t\tA1B2C3D4E5F6000000000016 /* Screens */ = {")
                   .replace("\t\t\t\tA1B2C3D4E5F6000000000016 /* Views */,", "\t\t\t\tA1B2C3D4E5F6000000000016 /* Screens */,")
                   .replace("\t\t\tpath = Views;", "\t\t\tpath = Screens;"),
                 pbxproj.readText())
    // The folder is moved with its content, not copied.
    assertEquals(listOf("ContentView.swift"), File(dir, "App/Screens").list()!!.toList())
    assertEquals(false, File(dir, "App/Views").exists())
  }

  @Test
  fun `Rename Group refuses the group of a target and leaves the project unchanged`() {
    val before = pbxproj.readText()
    val out = java.io.ByteArrayOutputStream()
    val old = System.out
    // The host prints the refusal to standard output, so it is captured here.
    System.setOut(java.io.PrintStream(out, true))
    try {
      renameGroup(listOf("Kit"), "Core")
    }
    finally {
      System.setOut(old)
    }
    // Prompts are printed as [input] lines even when the hook answers them, so a lone error line
    // shows the refusal comes before any name is asked.
    assertEquals("[error] Cannot Rename: The group of a target can't be renamed\n", out.toString())
    assertEquals(before, pbxproj.readText())
    // The folder of the target's group is untouched.
    assertEquals(true, File(dir, "Kit").isDirectory)
  }
}
