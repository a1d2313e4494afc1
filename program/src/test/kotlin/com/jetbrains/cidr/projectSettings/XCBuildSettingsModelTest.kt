/*
 * Tests the Build Settings tab and target removal on copies of samples/HelloXcode loaded as
 * PBXProjectFile. buildSettingsTab builds the panel, selects a target row created through
 * reflection, and returns the focused property table. rows renders that table with category titles
 * flush left, settings two spaces in and per-configuration values four spaces in. Changes reach
 * disk only after firePendingNotifications, and each test then loads the project again to check
 * what was written. Every copy is recorded and deleted once after all tests.
 */
package com.jetbrains.cidr.projectSettings

import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.designer.propertyTable.PropertyTable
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
 * The project settings editor's Build Settings tab (the property table of `XCBuildSettingsModel`) and its targets list's
 * Remove Target, on the hand-made samples/HelloXcode read without the Xcode workspace (which stays behind the paid-edition
 * check).
 */
class XCBuildSettingsModelTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }

    /**
     * Shared by the tests of the class; each test adds its own copy.
     */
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

  /** The Build Settings tab showing a target's settings, as the project settings panel fills it for the selected target row. */
  private fun buildSettingsTab(file: PBXProjectFile, target: String): PropertyTable {
    val tab = XCTargetBuildSettingsPanel(file.project)
    // TargetItem's single constructor is made accessible and called with the target name and the
    // target's configuration list; the other arguments are passed as null or false.
    val item = XCProjectSettingsPanel.TargetItem::class.java.declaredConstructors.single().apply { isAccessible = true }
      .newInstance(target, null, false, file.findTarget(target)!!.buildConfigurationList, null) as XCProjectSettingsPanel.TargetItem
    tab.onTargetSelected(item)
    return tab.preferredFocusedComponent as PropertyTable
  }

  /**
   * A row with no property is a category title. A property without a parent is a setting, and one
   * with a parent is a per-configuration value of an expanded setting.
   */
  private fun rows(table: PropertyTable) = (0 until table.rowCount).joinToString("\n") { row ->
    val property = table.getPropertyAt(row)
    if (property == null) "${table.getValueAt(row, 0)}"
    else (if (property.parent == null) "  " else "    ") + "${table.getValueAt(row, 0)} = ${table.getValueAt(row, 1)}"
  }

  @Test
  fun `a target's build settings per configuration, one value changed and written back`() {
    val dir = sampleCopy()
    val file = load(dir)
    val table = buildSettingsTab(file, "HelloApp")
    // Other Swift Flags: expanded, its Release row edited; a list, so its editor's dialog lists the configuration's own words
    val flags = (0 until table.rowCount).single { table.getValueAt(it, 0) == "Other Swift Flags" }
    table.setExpanded(flags, true)
    // The per-configuration rows appear below the expanded setting, and the first Release row
    // after it is the one edited.
    val release = (flags + 1 until table.rowCount).first { table.getValueAt(it, 0) == "Release" }
    table.editCellAt(release, 1)
    val editor = table.currentEditor as XCBuildSettingsModel.Setting.StringListEditor
    val label = table.editorComponent as JLabel
    var listed: List<String>? = null
    // The edit operation replaces the list dialog: it records the listed items, appends -DSHIP,
    // and returns true to accept the change.
    editor.setEditOperation { panel ->
      listed = panel.data.map { it.toString() }
      panel.setData(panel.data + XCBuildSettingsModel.StringListItem("-DSHIP"))
      true
    }
    editor.activate()
    // The label holds only the target's own value with $(inherited). The table row shows the
    // resolved value, which includes the flags from the project and the xcconfig.
    assertEquals("\$(inherited) -DAPP", label.text)
    assertEquals(listOf("\$(inherited)", "-DAPP"), listed)
    // Settings whose configurations differ show <Multiple values>. The expanded Other Swift Flags
    // shows each configuration's resolved value, Release now ending in -DSHIP.
    assertEquals("""
      Architectures
        Architectures = Standard Architectures (arm64) - ${'$'}(ARCHS_STANDARD)
        Base SDK = Latest (iOS 17.2)
        Build Active Architecture Only = <Multiple values>
      Build Options
        Debug Information Format = <Multiple values>
        Enable Testability = <Multiple values>
      Packaging
        Info.plist File = App/Info.plist
        Product Bundle Identifier = com.example.HelloApp
        Product Name = HelloApp
      Swift Compiler - Code Generation
        Optimization Level = <Multiple values>
      Swift Compiler - Custom Flags
        Active Compilation Conditions = <Multiple values>
        Other Swift Flags = <Multiple values>
          Debug = -DPROJECT -DXCCONFIG -DAPP
          Release = -DPROJECT -DXCCONFIG -DAPP -DSHIP
      User-Defined Settings
        CODE_SIGN_IDENTITY = iPhone Developer
        CODE_SIGN_IDENTITY[sdk=iphoneos*] = iPhone Developer
        CODE_SIGN_IDENTITY[sdk=iphonesimulator*] = -
        ENABLE_TESTABILITY[config=Debug] = YES
        EXCLUDED_ARCHS[sdk=iphonesimulator*] = <Multiple values>
        GCC_OPTIMIZATION_LEVEL = <Multiple values>
        GCC_PREPROCESSOR_DEFINITIONS = <Multiple values>
        VALIDATE_PRODUCT = <Multiple values>
    """.trimIndent(), rows(table))
    // the project file is written as the workspace commits the model's changes
    file.manipulator.firePendingNotifications()

    val again = load(dir)
    val app = again.findTarget("HelloApp")!!
    assertEquals("-DPROJECT -DXCCONFIG -DAPP", BuildSettingsResolver.create(again, app, "Debug").resolve("OTHER_SWIFT_FLAGS"))
    assertEquals("-DPROJECT -DXCCONFIG -DAPP -DSHIP", BuildSettingsResolver.create(again, app, "Release").resolve("OTHER_SWIFT_FLAGS"))
    // Keeps only the lines that mention OTHER_SWIFT_FLAGS, trimmed and in file order.
    val written = File(dir, "HelloXcode.xcodeproj/project.pbxproj").readLines().filter { "OTHER_SWIFT_FLAGS" in it }.map { it.trim() }
    // the project's Debug and Release, then the target's
    assertEquals(listOf("OTHER_SWIFT_FLAGS = \"-DPROJECT\";", "OTHER_SWIFT_FLAGS = \"-DPROJECT\";",
                        "OTHER_SWIFT_FLAGS = \"\$(inherited) -DAPP\";", "OTHER_SWIFT_FLAGS = \"\$(inherited) -DAPP -DSHIP\";"), written)
  }

  @Test
  fun `a setting of mixed values left blank changes no configuration`() {
    val dir = sampleCopy()
    val file = load(dir)
    val written = File(dir, "HelloXcode.xcodeproj/project.pbxproj").readText()
    val table = buildSettingsTab(file, "HelloApp")
    val before = rows(table)
    // A mixed setting's editor opens empty. Entering a single space and committing must end the
    // edit without writing to any configuration.
    val definitions = (0 until table.rowCount).single { table.getValueAt(it, 0) == "GCC_PREPROCESSOR_DEFINITIONS" }
    table.editCellAt(definitions, 1)
    val field = table.editorComponent as JTextField
    assertEquals("", field.text)
    field.text = " "
    field.postActionEvent()
    // committed (the edit ended), and nothing was set
    assertFalse(table.isEditing)
    assertEquals(written, File(dir, "HelloXcode.xcodeproj/project.pbxproj").readText())
    assertEquals(before, rows(table))
  }

  @Test
  fun `Remove Target of the targets list takes the target with its configurations, phases, product and dependents' links`() {
    val dir = sampleCopy()
    val file = load(dir)
    // as the panel's Remove Target button does
    file.manipulator.removeTarget(file.findTarget("Kit")!!)
    file.manipulator.firePendingNotifications()

    val again = load(dir)
    assertEquals(listOf("HelloApp"), again.targets.map { it.name })
    val app = again.findTarget("HelloApp") as com.jetbrains.cidr.xcode.model.PBXNativeTarget
    assertEquals(emptyList<String>(), app.resolvedDependencies.map { it.name })
    assertEquals(listOf("UIKit.framework"), app.frameworks.map { it.displayName })
    // the sources stay in their group; what only the target had is gone
    assertEquals(listOf("Kit.swift", "Kit.h"), again.findGroupByPath(listOf("Kit"))!!.children.map { it.displayName })
    val text = File(dir, "HelloXcode.xcodeproj/project.pbxproj").readText()
    // None of these markers of Kit's target-only objects may remain in the written file.
    assertEquals(listOf<String>(), listOf("Kit.swift in Sources", "Kit.h in Headers", "/* Kit.framework", "PBXNativeTarget \"Kit\"",
                                         "com.example.Kit", "PBXTargetDependency", "PBXContainerItemProxy").filter { it in text })
  }
}
