package com.jetbrains.cidr.xcode.templates

import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Pair
import com.jetbrains.cidr.wizard.NewXcodeFileTypeStep
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import javax.swing.SwingUtilities

/**
 * A file made from an Xcode file template as New File in an Xcode project makes it, behind the paid-edition check: the
 * stand-in installation's Swift File template (Contents/Developer/Library/Xcode/Templates), as the New File wizard's
 * first page selects it, instantiated into a group and a target of the hand-made project samples/HelloXcode, read
 * without the Xcode workspace (the wizard's details page asks the workspace for the groups).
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
    // the New File wizard's first page lists the installation's file templates by platform and selects the first
    var chosen: Pair<XcodeFileTemplate, ApplePlatform>? = null
    val typeStep = object : NewXcodeFileTypeStep(Disposer.newDisposable()) {
      override fun setTemplateAndPlatform(templateAndPlatform: Pair<XcodeFileTemplate, ApplePlatform>) {
        chosen = templateAndPlatform
      }
    }
    typeStep.component
    SwingUtilities.invokeAndWait { }
    typeStep._commit(false)
    val template = chosen!!.first
    assertEquals("Swift File iOS", "${template.displayName} ${chosen!!.second.displayName}")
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

    val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")
    val original = pbxproj.readText()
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
    // the written project file: the new objects (by their new ids), then the rest of the text
    val ids = Regex("([0-9A-F]{24}) /\\* (DetailView.swift|DetailView.swift in Sources) \\*/ = ").findAll(pbxproj.readText())
      .associate { it.groupValues[2] to it.groupValues[1] }
    val written = ids.entries.fold(pbxproj.readText()) { text, (name, id) -> text.replace(id, name.uppercase().replace(' ', '_')) }
    val ref = "DETAILVIEW.SWIFT /* DetailView.swift */"
    val inSources = "DETAILVIEW.SWIFT_IN_SOURCES /* DetailView.swift in Sources */"
    val blocks = listOf("\t\t$inSources = {isa = PBXBuildFile; fileRef = $ref; };\n",
                        "\t\t$ref = {isa = PBXFileReference; lastKnownFileType = sourcecode.swift; path = DetailView.swift; sourceTree = \"<group>\"; };\n")
    blocks.forEach { assertTrue(written.contains(it), written) }
    assertEquals(original
                   .replace("\t\t\t\tA1B2C3D4E5F6000000000002 /* ContentView.swift */,\n", "\t\t\t\tA1B2C3D4E5F6000000000002 /* ContentView.swift */,\n\t\t\t\t$ref,\n")
                   .replace("\t\t\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */,\n",
                            "\t\t\t\tA1B2C3D4E5F600000000000B /* ContentView.swift in Sources */,\n\t\t\t\t$inSources,\n"),
                 blocks.fold(written) { text, block -> text.replace(block, "") })
  }
}
