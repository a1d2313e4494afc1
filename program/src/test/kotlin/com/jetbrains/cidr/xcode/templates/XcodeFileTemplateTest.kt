package com.jetbrains.cidr.xcode.templates

import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.plist.PlistDriver
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/**
 * A file made from an Xcode file template as New File in an Xcode project makes it, behind the paid-edition check: the
 * stand-in installation's Swift File template (Contents/Developer/Library/Xcode/Templates) instantiated into a group
 * and a target of the hand-made project samples/HelloXcode, read without the Xcode workspace.
 */
class XcodeFileTemplateTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  private val dir: File = Files.createTempDirectory("HelloXcode").toFile().also { File("../samples/HelloXcode").copyRecursively(it) }

  @AfterEach
  fun cleanUp() {
    dir.deleteRecursively()
  }

  @Test
  fun `the Swift File template asks for a name and a folder, makes the file and adds it to the group and the target`() {
    val info = File(Xcode.getInstance().getSubFile("Library/Xcode/Templates"), "File Templates/Source/Swift File.xctemplate/TemplateInfo.plist")
    val template = Xcode4FileTemplate(PlistDriver.readAnyFormat(info), info)
    val options = mutableListOf<String>()
    template.iterateOptions(object : XcodeFileTemplate.OptionConsumer() {
      override fun consume(type: Type, id: String, name: String?, hint: String?, def: Any?, value: Any?, required: Boolean) {
        options += "$type $id '$name' $value${if (required) " required" else ""}"
      }

      override fun addRequiredOptions(name: String, defaults: Map<String, Any>) {}
    })
    assertEquals(listOf("Swift File: An empty Swift file.", "TEXT ___FILEBASENAME___ 'File name' File required",
                        "TEXT ___LOCATION___ 'Location' null required"),
                 listOf("${template.displayName}: ${template.description}") + options)

    val project = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
    val values = mutableMapOf<String, Any>("___FILEBASENAME___" to "DetailView", "___LOCATION___" to File(dir, "App/Views").path,
                                           "___GROUP___" to project.findGroupByPath(listOf("App", "Views"))!!,
                                           "___TARGETS___" to listOf(project.findTarget("HelloApp")!!), "___PROJECTNAME___" to project.name)
    val made = template.populate(values, project.project)
    assertEquals(File(dir, "App/Views/DetailView.swift").path, made)
    assertEquals("//\n//  DetailView.swift\n//  HelloXcode\n//\n\nimport Foundation\n\nstruct DetailView {\n}\n", File(made!!).readText())
    // the made file is in the group and the target's sources; a second one of the name is refused
    assertEquals(listOf("ContentView.swift", "DetailView.swift"), project.findGroupByPath(listOf("App", "Views"))!!.children.map { it.displayName })
    assertEquals(listOf("AppDelegate.swift", "ContentView.swift", "DetailView.swift"), project.findTarget("HelloApp")!!.sources.map { it.displayName })
    assertEquals(false, template.checkCreateFiles(values, project.project))
  }
}
