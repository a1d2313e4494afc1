/*
 * Checks that the plugin registry maps the context-group and project-file data keys to
 * GetGroupRule and GetProjectFileRule, then calls both rules directly with hand-made data
 * providers. The sample project is first copied to a temporary folder, and a host run that only
 * exits comes before the registry's beans are read. A provider that answers the context-group key
 * must get that very group object back. A provider that knows only the project must get null from
 * both rules.
 */
package com.jetbrains.cidr

import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** Editing the project: the registered data rules of the project and the group a place shows. */
class XcodeDataRulesTest {
  @Test
  fun `an explicit group wins, a place without a file gives no project or group`() {
    val dir = Files.createTempDirectory("HelloXcode").toFile()
    try {
      File("../samples/HelloXcode").copyRecursively(dir)
      Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
      // Each getDataRule bean becomes key to class name; if two beans share a key, associate keeps
      // the later one.
      val rules = PluginRegistry.beans("com.intellij.getDataRule").associate { it["key"] to it.className }
      assertEquals(GetGroupRule::class.java.name, rules[OCDataKeys.CONTEXT_GROUP.name])
      assertEquals(GetProjectFileRule::class.java.name, rules[OCDataKeys.PROJECT_FILE.name])

      val project = ProjectImpl(dir.toPath())
      // A real group loaded from the sample, so that assertSame can prove the rule hands back the
      // provider's own object and not an equal copy.
      val group = PBXProjectFile.load(project, File(dir, "HelloXcode.xcodeproj")).findGroupByPath(listOf("App"))
      val withGroup = DataProvider { id -> if (id == OCDataKeys.CONTEXT_GROUP.name) group else null }
      assertSame(group, GetGroupRule().getData(withGroup))
      val projectOnly = DataProvider { id -> if (id == CommonDataKeys.PROJECT.name) project else null }
      // With no group or project file in the context, neither rule derives one from the project
      // alone.
      assertNull(GetGroupRule().getData(projectOnly))
      assertNull(GetProjectFileRule().getData(projectOnly))
    } finally {
      // The temporary copy is removed even when an assertion fails.
      dir.deleteRecursively()
    }
  }
}
