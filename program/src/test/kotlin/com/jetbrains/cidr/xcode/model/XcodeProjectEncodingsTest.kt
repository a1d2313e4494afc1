package com.jetbrains.cidr.xcode.model

import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.nio.charset.Charset
import java.nio.file.Files

/**
 * File encodings and the project model, behind the paid-edition check, on the hand-made project samples/HelloXcode
 * read without the Xcode workspace: a file's encoding written back to its reference as the encodings tracker has each
 * project of the workspace do it, and the tracker (subscribed by its registrar) hearing the encoding the model itself
 * set from a reference's fileEncoding (not fed back) and one the user set (passed to the workspace, which stays
 * behind the check).
 */
class XcodeProjectEncodingsTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  private val dir: File = Files.createTempDirectory("HelloXcode").toFile().also { File("../samples/HelloXcode").copyRecursively(it) }
  private val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")
  private val kitH = LocalFileSystem.getInstance().findFileByIoFile(File(dir, "Kit/Kit.h"))!!

  @AfterEach
  fun cleanUp() {
    dir.deleteRecursively()
  }

  private fun load() = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))

  @Test
  fun `a file's new encoding is written to its reference`() {
    val before = pbxproj.readText()
    val file = load()
    kitH.setCharset(Charset.forName("windows-1252"), null)
    file.manipulator.updateEncodings(listOf(kitH.path))
    assertEquals(before.replace("/* Kit.h */ = {isa = PBXFileReference; lastKnownFileType", "/* Kit.h */ = {isa = PBXFileReference; fileEncoding = 12; lastKnownFileType"),
                 pbxproj.readText())
  }

  @Test
  fun `the tracker skips the encoding the model set and passes the user's to the workspace, which refuses`() {
    pbxproj.writeText(pbxproj.readText().replace("/* Kit.h */ = {isa = PBXFileReference; lastKnownFileType", "/* Kit.h */ = {isa = PBXFileReference; fileEncoding = 30; lastKnownFileType"))
    val before = pbxproj.readText()
    val file = load()
    val connection = ApplicationManager.getApplication().messageBus.connect()
    try {
      XcodeProjectEncodingsTrackerRegistrar().listen(connection) { listOf(file.project) }
      // resolving the reference gives the file the reference's encoding (MacRoman); the tracker leaves this project be
      file.findGroupByPath(listOf("Kit"))!!.findChild("Kit.h")!!.findFile()
      assertEquals("x-MacRoman", kitH.charset.name())
      assertEquals(before, pbxproj.readText())
      // the user's change goes to the projects of the workspace, behind the check
      val error = assertThrows<Exception> { kitH.setCharset(Charsets.UTF_8, null) }
      assertEquals("This plug-in needs the paid edition of the IDE; the host is not the paid edition",
                   generateSequence<Throwable>(error) { it.cause }.last().message)
      assertEquals(before, pbxproj.readText())
    }
    finally {
      connection.disconnect()
    }
  }
}
