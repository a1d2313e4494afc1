package com.jetbrains.cidr.xcode.templates

import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.jetbrains.cidr.xcode.model.PBXBuildPhase
import com.jetbrains.cidr.xcode.model.PBXNativeTarget
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.plist.Plist
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.io.IOException
import java.nio.file.Files

/**
 * A new project made from an Xcode project template as the New Project wizard makes it, behind the paid-edition check:
 * the template manager lists the stand-in installation's templates (Contents/Developer/Library/Xcode/Templates), and
 * the App project template is instantiated into a temporary folder; the written project is read back without the
 * Xcode workspace.
 */
class XcodeProjectTemplateTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  private val dir: File = Files.createTempDirectory("NewXcode").toFile()

  @AfterEach
  fun cleanUp() {
    dir.deleteRecursively()
  }

  @Test
  fun `the manager lists the templates and the App template makes a project with its target, groups and files`() {
    assertEquals(mapOf("Source" to listOf("Swift File")), XcodeTemplatesManager.getFileTemplates().mapValues { e -> e.value.map { it.displayName } })
    val templates = XcodeTemplatesManager.getProjectTemplates(false)
    assertEquals(mapOf("Application" to listOf("App: This template creates an application with a Swift source file.")),
                 templates.mapValues { e -> e.value.map { "${it.displayName}: ${it.description}" } })
    val template = templates.getValue("Application").single()
    val options = mutableListOf<String>()
    template.iterateOptions(XcodeProjectTemplate.OptionConsumer { type, id, name, _, def, _, _, required, notPersisted, _, _, _ ->
      options += "$type $id '$name' $def${if (required) " required" else ""}${if (notPersisted) " not persisted" else ""}"
    })
    assertEquals(listOf("TEXT productName 'Product Name' null required not persisted"), options)

    val productPath = File(dir, "Hello")
    val values = mutableMapOf<String, Any>("productName" to "Hello", "organizationName" to "Acme", "productPath" to productPath.path)
    val made = template.populate(values, ProjectImpl(dir.toPath()))
    assertEquals(File(productPath, "Hello.xcodeproj").path, made)
    assertEquals("print(\"Hello, Hello\")\n", File(productPath, "Hello/main.swift").readText())

    val project = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(made!!))
    val root = project.projectObject
    assertEquals("Acme", root.organizationName)
    assertEquals(listOf("Hello", "Products"), root.mainGroup.children.map { it.displayName })
    assertEquals(listOf("main.swift"), project.findGroupByPath(listOf("Hello"))!!.children.map { it.displayName })
    assertEquals(listOf("Hello.app"), root.productRefGroup!!.children.map { it.displayName })
    assertEquals(listOf("Debug {ONLY_ACTIVE_ARCH=YES, SDKROOT=iphoneos}", "Release {SDKROOT=iphoneos, VALIDATE_PRODUCT=YES}"),
                 root.buildConfigurations.map { "${it.name} ${it.buildSettings.toSortedMap()}" })
    val target = project.targets.single() as PBXNativeTarget
    assertEquals("Hello com.apple.product-type.application Hello.app", "${target.name} ${target.productTypeName} ${target.productReference!!.displayName}")
    assertEquals(listOf("Sources", "Frameworks", "Resources"), target.buildPhases.map { it.name })
    assertEquals(listOf("main.swift"), target.getBuildFiles(PBXBuildPhase.Type.SOURCES).map { it.fileRef!!.displayName })
    assertEquals(listOf("Debug {PRODUCT_BUNDLE_IDENTIFIER=com.example.Hello, PRODUCT_NAME=$(TARGET_NAME)}",
                        "Release {PRODUCT_BUNDLE_IDENTIFIER=com.example.Hello, PRODUCT_NAME=$(TARGET_NAME)}"),
                 target.buildConfigurations.map { "${it.name} ${it.buildSettings.toSortedMap()}" })

    // a second project of the name in the same folder is refused
    assertThrows<IOException> { template.populate(values, ProjectImpl(dir.toPath())) }
  }
}
