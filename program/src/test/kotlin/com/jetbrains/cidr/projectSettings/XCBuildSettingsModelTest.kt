package com.jetbrains.cidr.projectSettings

import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import javax.swing.JLabel
import javax.swing.JTextField

/**
 * The settings editor's model of a target's build settings (the table of the Build Settings tab), on the hand-made
 * samples/HelloXcode read without the Xcode workspace (which stays behind the paid-edition check).
 */
class XCBuildSettingsModelTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }

    private val copies = mutableListOf<File>()

    @JvmStatic
    @AfterAll
    fun deleteCopies() {
      copies.forEach { it.deleteRecursively() }
    }

    private fun sampleCopy(): File {
      val dir = Files.createTempDirectory("HelloXcode").toFile().also { copies += it }
      File("../samples/HelloXcode").copyRecursively(dir)
      return dir
    }

    private fun load(dir: File): PBXProjectFile = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
  }

  /** Each setting as the table shows it (by group, then name): the value, then each configuration's (`*`: set there). */
  private fun table(model: XCBuildSettingsModel): String {
    fun shown(setting: XCBuildSettingsModel.Setting) =
      (setting.renderer.getComponent(model, null, setting.getValue(model), false, false) as JLabel).text
    return model.properties.sortedWith(compareBy({ it.group == XCBuildSettingsModel.USER_DEFINED_SETTINGS }, { it.group }, { it.name }))
      .joinToString("\n") { group ->
        "${group.group} | ${group.name} = ${shown(group)} [" + group.getChildren(model).joinToString(", ") { conf ->
          "${conf.name}: ${shown(conf)}${if (conf.isDefaultValue(model)) "" else "*"}"
        } + "]"
      }
  }

  /** Edits a row as the table does: its editor shows the unresolved text, the user types, the value is committed. */
  private fun edit(model: XCBuildSettingsModel, row: XCBuildSettingsModel.Setting, typed: String): String {
    val editor = row.editor
    val field = editor.getComponent(model, null, row.getValue(model), null) as JTextField
    val shown = field.text
    field.text = typed
    row.setValue(model, editor.value)
    return shown
  }

  @Test
  fun `a target's build settings per configuration, one value changed and written back`() {
    val dir = sampleCopy()
    val file = load(dir)
    val model = XCBuildSettingsModel(null, file.findTarget("HelloApp")!!.buildConfigurationList)
    assertEquals("""
      Architectures | Architectures = Standard Architectures (arm64) - ${'$'}(ARCHS_STANDARD) [Debug: Standard Architectures (arm64) - ${'$'}(ARCHS_STANDARD), Release: Standard Architectures (arm64) - ${'$'}(ARCHS_STANDARD)]
      Architectures | Base SDK = Latest (iOS 17.2) [Debug: Latest (iOS 17.2), Release: Latest (iOS 17.2)]
      Architectures | Build Active Architecture Only = <Multiple values> [Debug: Yes, Release: No]
      Build Options | Debug Information Format = <Multiple values> [Debug: DWARF, Release: DWARF with dSYM File]
      Build Options | Enable Testability = <Multiple values> [Debug: Yes*, Release: No*]
      Packaging | Info.plist File = App/Info.plist [Debug: App/Info.plist*, Release: App/Info.plist*]
      Packaging | Product Bundle Identifier = com.example.HelloApp [Debug: com.example.HelloApp*, Release: com.example.HelloApp*]
      Packaging | Product Name = HelloApp [Debug: HelloApp*, Release: HelloApp*]
      Swift Compiler - Code Generation | Optimization Level = <Multiple values> [Debug: No Optimization [-Onone], Release: Optimize for Speed [-O]]
      Swift Compiler - Custom Flags | Active Compilation Conditions = <Multiple values> [Debug: DEBUG, Release: null]
      Swift Compiler - Custom Flags | Other Swift Flags = -DPROJECT -DXCCONFIG -DAPP [Debug: -DPROJECT -DXCCONFIG -DAPP*, Release: -DPROJECT -DXCCONFIG -DAPP*]
      User-Defined Settings | CODE_SIGN_IDENTITY = iPhone Developer [Debug: iPhone Developer*, Release: iPhone Developer*]
      User-Defined Settings | CODE_SIGN_IDENTITY[sdk=iphoneos*] = iPhone Developer [Debug: iPhone Developer*, Release: iPhone Developer*]
      User-Defined Settings | CODE_SIGN_IDENTITY[sdk=iphonesimulator*] = - [Debug: -*, Release: -*]
      User-Defined Settings | ENABLE_TESTABILITY[config=Debug] = YES [Debug: YES*, Release: YES*]
      User-Defined Settings | EXCLUDED_ARCHS[sdk=iphonesimulator*] = <Multiple values> [Debug: i386, Release: null]
      User-Defined Settings | GCC_OPTIMIZATION_LEVEL = <Multiple values> [Debug: 0, Release: s]
      User-Defined Settings | GCC_PREPROCESSOR_DEFINITIONS = <Multiple values> [Debug: DEBUG=1, Release: null]
      User-Defined Settings | VALIDATE_PRODUCT = <Multiple values> [Debug: null, Release: YES]
    """.trimIndent(), table(model))
    // Other Swift Flags is a list: its editor's dialog lists the Release configuration's own words, one is added
    val release = model.properties.single { it.settingName == "OTHER_SWIFT_FLAGS" }.getChildren(model).single { it.name == "Release" }
    val editor = release.editor as XCBuildSettingsModel.Setting.StringListEditor
    val label = editor.getComponent(model, null, release.getValue(model), null) as JLabel
    var listed: List<String>? = null
    editor.setEditOperation { panel ->
      listed = panel.data.map { it.toString() }
      panel.setData(panel.data + XCBuildSettingsModel.StringListItem("-DSHIP"))
      true
    }
    editor.activate()
    release.setValue(model, editor.value)
    assertEquals("\$(inherited) -DAPP", label.text)
    assertEquals(listOf("\$(inherited)", "-DAPP"), listed)
    file.manipulator.firePendingNotifications()

    val again = load(dir)
    val app = again.findTarget("HelloApp")!!
    assertEquals("-DPROJECT -DXCCONFIG -DAPP", BuildSettingsResolver.create(again, app, "Debug").resolve("OTHER_SWIFT_FLAGS"))
    assertEquals("-DPROJECT -DXCCONFIG -DAPP -DSHIP", BuildSettingsResolver.create(again, app, "Release").resolve("OTHER_SWIFT_FLAGS"))
    val written = File(dir, "HelloXcode.xcodeproj/project.pbxproj").readLines().filter { "OTHER_SWIFT_FLAGS" in it }.map { it.trim() }
    // the project's Debug and Release, then the target's
    assertEquals(listOf("OTHER_SWIFT_FLAGS = \"-DPROJECT\";", "OTHER_SWIFT_FLAGS = \"-DPROJECT\";",
                        "OTHER_SWIFT_FLAGS = \"\$(inherited) -DAPP\";", "OTHER_SWIFT_FLAGS = \"\$(inherited) -DAPP -DSHIP\";"), written)
  }

  @Test
  fun `a setting of mixed values left blank changes no configuration`() {
    val dir = sampleCopy()
    val file = load(dir)
    val model = XCBuildSettingsModel(null, file.findTarget("HelloApp")!!.buildConfigurationList)
    val definitions = model.properties.single { it.settingName == "GCC_PREPROCESSOR_DEFINITIONS" }
    assertEquals("", edit(model, definitions, " "))
    assertFalse(file.manipulator.hasChanges())
    assertEquals("User-Defined Settings | GCC_PREPROCESSOR_DEFINITIONS = <Multiple values> [Debug: DEBUG=1, Release: null]",
                 table(model).lines().single { "GCC_PREPROCESSOR_DEFINITIONS" in it })
  }
}
