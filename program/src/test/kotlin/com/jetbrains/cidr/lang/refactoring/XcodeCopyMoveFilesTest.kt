/*
 * Runs the registered move and copy handler delegates on a fresh copy of samples/HelloXcode for
 * each test, loaded as a PBXProjectFile. Each test instance copies the sample, loads it and keeps
 * the original pbxproj text in before; AfterEach deletes the copy. move first expects canMove to
 * refuse, then calls adjustForMove and doMove directly. It captures System.out so the handler's
 * printed errors appear in its returned string. Each test compares project.pbxproj and the files
 * on disk afterwards.
 */
package com.jetbrains.cidr.lang.refactoring

import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.refactoring.copy.CopyHandlerDelegateBase
import com.intellij.refactoring.move.MoveHandlerDelegate
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/**
 * Copy and Move of files and groups in the project view through the registered handlers (refactoring.copyHandler,
 * refactoring.moveHandler), behind the paid-edition check: on the hand-made project samples/HelloXcode read without
 * the Xcode workspace, the target a group of the view. The handlers' own check that the project is an Xcode project
 * (its workspace, behind the check) is the platform's canMove and stays refusing here, so the move runs as the
 * platform runs it after that check (adjustForMove, then doMove). The written project.pbxproj is read back.
 */
class XcodeCopyMoveFilesTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  /**
   * Property initializers run in order for each test instance, so the copy exists before pbxproj,
   * file and before read from it.
   */
  private val dir: File = Files.createTempDirectory("HelloXcode").toFile().also { File("../samples/HelloXcode").copyRecursively(it) }
  private val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")
  private val file = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
  private val before = pbxproj.readText()

  @AfterEach
  fun cleanUp() {
    dir.deleteRecursively()
  }

  /**
   * single requires exactly one registered move delegate to be an AppCodeMoveFilesHandlerDelegate.
   */
  private val mover = ExtensionPointName.create<MoveHandlerDelegate>("com.intellij.refactoring.moveHandler").extensionList
    .single { it is AppCodeMoveFilesHandlerDelegate }

  private fun psiFile(path: String): PsiElement =
    PsiManager.getInstance(file.project).findFile(LocalFileSystem.getInstance().findFileByIoFile(File(dir, path))!!)!!

  /**
   * path lists group names from the root down, for example App then Views.
   */
  private fun group(vararg path: String): PsiElement = file.findGroupByPath(path.toList())!!.psiElement

  /** Moves the elements into the target as the platform does (the move writes the project). */
  private fun move(target: PsiElement, vararg elements: PsiElement): String {
    val out = ByteArrayOutputStream()
    val old = System.out
    // Standard output is redirected so the handler's printed errors are captured; finally restores
    // it even if an assertion throws.
    System.setOut(PrintStream(out, true))
    try {
      // Expected false, because the Xcode-project check refuses here; that is why the later steps
      // are called directly.
      assertEquals(false, mover.canMove(arrayOf(*elements), target, null))
      val adjusted = mover.adjustForMove(file.project, arrayOf(*elements), target)!!
      var completed = false
      // The callback runs only when the move finishes, so "completed" prefixes the output only
      // then; a refused move returns just the printed error.
      mover.doMove(file.project, adjusted, target) { completed = true }
      return (if (completed) "completed\n" else "") + out
    }
    finally {
      System.setOut(old)
    }
  }

  @Test
  fun `moves a file into another group, its reference and build file with it`() {
    val text = File(dir, "App/Views/ContentView.swift").readText()
    assertEquals("completed\n", move(group("Kit"), psiFile("App/Views/ContentView.swift")))
    assertEquals(text, File(dir, "Kit/ContentView.swift").readText())
    assertEquals(false, File(dir, "App/Views/ContentView.swift").exists())

    // the new objects, by their new ids, then the rest of the text
    val ids = Regex("([0-9A-F]{24}) /\\* (ContentView.swift|ContentView.swift in Sources) \\*/ = ")
      .findAll(pbxproj.readText()).associate { it.groupValues[2] to it.groupValues[1] }
    assertEquals(setOf("ContentView.swift", "ContentView.swift in Sources"), ids.keys)
    // For example, the file reference's id becomes CONTENTVIEW.SWIFT and the build file's id
    // becomes CONTENTVIEW.SWIFT_IN_SOURCES.
    val written = ids.entries.fold(pbxproj.readText()) { text, (name, id) -> text.replace(id, name.uppercase().replace(' ', '_')) }
    val blocks = listOf(
      "\t\tCONTENTVIEW.SWIFT_IN_SOURCES /* ContentView.swift in Sources */ = {isa = PBXBuildFile; fileRef = CONTENTVIEW.SWIFT /* ContentView.swift */; };\n",
      "\t\tCONTENTVIEW.SWIFT /* ContentView.swift */ = {isa = PBXFileReference; lastKnownFileType = sourcecode.swift; path = ContentView.swift; sourceTree = \"<group>\"; };\n")
    blocks.forEach { assertTrue(written.contains(it), written) }
    // Expected text: the old build-file and file-reference lines are gone, the file leaves its old
    // group's children and is added after Kit.h in Kit, and the sources phase points at the new
    // build file. The new object lines, checked above, are cut out before comparing.
    val expected = before
      .replace("\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */ = {isa = PBXBuildFile; fileRef = A1B2C3D4E5F6000000000002 /* ContentView.swift */; };\n", "")
      .replace("\t\tA1B2C3D4E5F6000000000002 /* ContentView.swift */ = {isa = PBXFileReference; lastKnownFileType = sourcecode.swift; path = ContentView.swift; sourceTree = \"<group>\"; };\n", "")
      .replace("\t\t\t\tA1B2C3D4E5F6000000000002 /* ContentView.swift */,\n", "")
      .replace("\t\t\t\tA1B2C3D4E5F6000000000005 /* Kit.h */,\n", "\t\t\t\tA1B2C3D4E5F6000000000005 /* Kit.h */,\n\t\t\t\tCONTENTVIEW.SWIFT /* ContentView.swift */,\n")
      .replace("\t\t\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */,\n", "\t\t\t\tCONTENTVIEW.SWIFT_IN_SOURCES /* ContentView.swift in Sources */,\n")
    assertEquals(expected, blocks.fold(written) { text, block -> text.replace(block, "") })
  }

  @Test
  fun `a group moved into its own subgroup is refused and nothing changes`() {
    // Moving App into App/Views prints this error and never completes, so the output has no
    // "completed" prefix.
    assertEquals("[error] Move: Cannot move a folder or group into itself\n", move(group("App", "Views"), group("App")))
    assertEquals(before, pbxproj.readText())
    assertEquals(true, File(dir, "App/Views/ContentView.swift").exists())
  }

  @Test
  fun `a copy into a group is made on disk, its adding to the project goes through the workspace's groups and is refused`() {
    val copier = ExtensionPointName.create<CopyHandlerDelegateBase>("com.intellij.refactoring.copyHandler").extensionList
      .single { it is AppCodeCopyFilesHandlerDelegate }
    // The message is compared on the root cause, found by walking the cause chain to its end.
    val error = assertThrows<Exception> {
      copier.doCopy(arrayOf(psiFile("Kit/Kit.swift")), file.findGroupByPath(listOf("App"))!!.psiElement)
    }
    assertEquals("This plug-in needs the paid edition of the IDE; the host is not the paid edition",
                 generateSequence<Throwable>(error) { it.cause }.last().message)
    // The copy on disk was made before adding it to the project failed.
    assertEquals(File(dir, "Kit/Kit.swift").readText(), File(dir, "App/Kit.swift").readText())
    assertEquals(before, pbxproj.readText())
  }
}
