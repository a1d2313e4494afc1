/*
 * Loads copies of the sample project samples/HelloXcode and checks the project model: targets,
 * configurations, groups, framework references, resolved build settings and SDK data. It also
 * checks edits made through the manipulator and the paid-edition check on the Xcode workspace.
 * Each test takes its own copy from sampleCopy, so one test's edits do not show up in another
 * test's copy. The copies are kept in a shared list and deleted together after the last test.
 * Tests that edit call load again to read the result back from project.pbxproj.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** The hand-made sample project samples/HelloXcode, read with the stand-in Xcode of stubs/xcode-installation. */
class XcodeProjectModelTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      // Runs once, before any test builds a project.
      PluginRegistry.load()
    }

    /**
     * Every folder made by sampleCopy is kept here so that deleteCopies can remove them all after
     * the last test, instead of each test cleaning up in a finally block.
     */
    private val copies = mutableListOf<File>()

    @JvmStatic
    @AfterAll
    fun deleteCopies() {
      copies.forEach { it.deleteRecursively() }
    }

    private fun sampleCopy(): File {
      // The folder is added to copies before anything is copied into it, so a copy that fails
      // halfway is still deleted.
      val dir = Files.createTempDirectory("HelloXcode").toFile().also { copies += it }
      File("../samples/HelloXcode").copyRecursively(dir)
      return dir
    }

    /**
     * Each call builds a new ProjectImpl rooted at the copy and parses HelloXcode.xcodeproj again.
     * A second load therefore reads the project file as it stands on disk at that moment.
     */
    private fun load(dir: File): PBXProjectFile = PBXProjectFile.load(ProjectImpl(dir.toPath()), File(dir, "HelloXcode.xcodeproj"))
  }

  @Test
  fun `loads targets, configurations, groups and the framework reference`() {
    val file = load(sampleCopy())
    assertEquals(listOf("HelloApp", "Kit"), file.targets.map { it.name })
    val app = file.findTarget("HelloApp") as PBXNativeTarget
    assertTrue(app.isApplication)
    assertEquals("HelloApp.app", app.productReference!!.displayName)
    assertTrue((file.findTarget("Kit") as PBXNativeTarget).isFramework)
    assertEquals(listOf("Debug", "Release"), app.buildConfigurations.map { it.name })
    // Of Debug and Release, the preferred configuration is Debug.
    assertEquals("Debug", app.preferredConfiguration!!.name)
    assertEquals("App.xcconfig", app.findBuildConfiguration("Debug")!!.baseConfigurationReference!!.displayName)
    assertEquals(listOf("Kit"), app.resolvedDependencies.map { it.name })
    assertEquals(listOf("Kit.framework", "UIKit.framework"), app.frameworks.map { it.displayName })
    assertEquals(listOf("ContentView.swift"), file.findGroupByPath(listOf("App", "Views"))!!.children.map { it.displayName })
    val contentView = file.findGroupByPath(listOf("App", "Views"))!!.children[0]
    // resolvePath builds the path through the enclosing groups App and Views, giving a path that
    // ends in App/Views/ContentView.swift under the copy.
    assertTrue(contentView.resolvePath()!!.endsWith("App/Views/ContentView.swift"))
    assertNotNull(contentView.findFile())
    // HelloApp is the only target that has ContentView.swift among its references.
    assertEquals(listOf("HelloApp"), contentView.findTargets(PBXTarget::class.java).map { it.name })
  }

  @Test
  fun `resolves build settings with inherited values, macros and conditions`() {
    val file = load(sampleCopy())
    val app = file.findTarget("HelloApp")!!
    val debug = BuildSettingsResolver.create(file, app, "Debug")
    // project, then the xcconfig, then the target: each adds to $(inherited)
    assertEquals("-DPROJECT -DXCCONFIG -DAPP", debug.resolve("OTHER_SWIFT_FLAGS"))
    // $(TARGET_NAME) and $(PRODUCT_NAME:rfc1034identifier)
    assertEquals("HelloApp", debug.resolve("PRODUCT_NAME"))
    assertEquals("com.example.HelloApp", debug.resolve("PRODUCT_BUNDLE_IDENTIFIER"))
    assertEquals("Hello from Debug", debug.resolve("APP_GREETING"))
    // conditions: the SDK (iphoneos17.2 from SDKROOT = iphoneos) and the configuration
    assertEquals("iPhone Developer", debug.resolve("CODE_SIGN_IDENTITY"))
    // The same setting depends on the configuration: YES for Debug here and NO for Release on the
    // next line.
    assertEquals("YES", debug.resolve("ENABLE_TESTABILITY"))
    assertEquals("NO", BuildSettingsResolver.create(file, app, "Release").resolve("ENABLE_TESTABILITY"))
    // resolve gives null here rather than an empty string.
    assertEquals(null, debug.resolve("EXCLUDED_ARCHS"))
    // values of the SDK, the platform and the build system's defaults
    assertEquals("iphoneos", debug.resolve("PLATFORM_NAME"))
    assertEquals("16.0", debug.resolve("IPHONEOS_DEPLOYMENT_TARGET"))
    // Only the end is compared because the copy's absolute path comes first. The configuration and
    // the platform name join as Debug-iphoneos.
    assertTrue(debug.resolve("CONFIGURATION_BUILD_DIR")!!.endsWith("/build/Debug-iphoneos"))
    // stringList splits the value into words, and here there is one.
    assertEquals(listOf("DEBUG=1"), debug.getBuildSetting("GCC_PREPROCESSOR_DEFINITIONS").stringList)
    // For the Kit target, PRODUCT_NAME resolves to that target's own name.
    assertEquals("Kit", BuildSettingsResolver.create(file, file.findTarget("Kit"), "Release").resolve("PRODUCT_NAME"))
    // the installation's SDK and platforms, as the SDK manager reads them
    val sdks = AppleSdkManager.getInstance()
    assertEquals(listOf("macosx", "iphonesimulator", "iphoneos"), sdks.platforms.map { it.name })
    assertEquals(listOf("macosx14.2", "iphonesimulator17.2", "iphoneos17.2"), sdks.sdks.map { it.name })
    // findSdkBySettingValue takes a value as written in a setting such as SDKROOT.
    assertEquals(listOf("arm64"), sdks.findSdkBySettingValue("iphoneos")!!.platform.standardNativeArchitecture!!.realArchitectures)
  }

  @Test
  fun `an include line with no path in the xcconfig leaves its other settings read`() {
    val dir = sampleCopy()
    // A bare #include line is appended to the end of App.xcconfig. APP_GREETING, which is read
    // through that file, still resolves to the same text.
    File(dir, "Config/App.xcconfig").appendText("#include\n")
    val file = load(dir)
    assertEquals("Hello from Debug", BuildSettingsResolver.create(file, file.findTarget("HelloApp")!!, "Debug").resolve("APP_GREETING"))
  }

  @Test
  fun `a linked project's framework product, reached through a reference proxy, is among the frameworks the app links`() {
    val dir = sampleCopy()
    val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")
    // The first replacement adds three objects at the start of the PBXContainerItemProxy section.
    // They are a proxy into another project (proxyType 2), a PBXReferenceProxy for Other.framework
    // whose remoteRef is that proxy, and a PBXBuildFile for the reference proxy. The second
    // replacement lists that build file right after UIKit's entry in the Frameworks phase.
    pbxproj.writeText(pbxproj.readText()
      .replace("/* Begin PBXContainerItemProxy section */", """/* Begin PBXContainerItemProxy section */
		A1B2C3D4E5F6000000000071 = {isa = PBXContainerItemProxy; containerPortal = A1B2C3D4E5F6000000000072; proxyType = 2; remoteGlobalIDString = A1B2C3D4E5F6000000000009; remoteInfo = Other; };
		A1B2C3D4E5F6000000000070 = {isa = PBXReferenceProxy; fileType = wrapper.framework; path = Other.framework; remoteRef = A1B2C3D4E5F6000000000071; sourceTree = BUILT_PRODUCTS_DIR; };
		A1B2C3D4E5F6000000000073 = {isa = PBXBuildFile; fileRef = A1B2C3D4E5F6000000000070; };""")
      .replace("A1B2C3D4E5F600000000000E /* UIKit.framework in Frameworks */,", "A1B2C3D4E5F600000000000E,\n\t\t\t\tA1B2C3D4E5F6000000000073,"))
    val app = load(dir).findTarget("HelloApp")!!
    // Other.framework is last, matching where its build file was inserted.
    assertEquals(listOf("Kit.framework", "UIKit.framework", "Other.framework"), app.frameworks.map { it.displayName })
  }

  @Test
  fun `writes changes through the manipulator and reads them again`() {
    val dir = sampleCopy()
    val file = load(dir)
    val app = file.findTarget("HelloApp")!!
    // The file exists on disk before the manipulator adds a reference to it.
    File(dir, "App/Views/DetailView.swift").writeText("final class DetailView {}\n")
    val manipulator = file.manipulator
    // This sets the target's Release value. Because of $(inherited), the project and xcconfig
    // flags still come before -DSHIP in the resolved result below.
    manipulator.setBuildSetting(app.findBuildConfiguration("Release")!!, "OTHER_SWIFT_FLAGS", "\$(inherited) -DSHIP")
    val views = file.findGroupByPath(listOf("App", "Views"))
    manipulator.addFile(File(dir, "App/Views/DetailView.swift").path, arrayOf(app), views, false)
    manipulator.addFrameworkOrLibrary("Foundation.framework", listOf(app))
    manipulator.firePendingNotifications()

    // This is a fresh parse, so the assertions below show what was written to project.pbxproj, not
    // the objects edited above.
    val again = load(dir)
    val appAgain = again.findTarget("HelloApp")!!
    assertEquals("-DPROJECT -DXCCONFIG -DSHIP", BuildSettingsResolver.create(again, appAgain, "Release").resolve("OTHER_SWIFT_FLAGS"))
    assertEquals(listOf("AppDelegate.swift", "ContentView.swift", "DetailView.swift"), appAgain.sources.map { it.displayName })
    assertEquals(listOf("ContentView.swift", "DetailView.swift"), again.findGroupByPath(listOf("App", "Views"))!!.children.map { it.displayName })
    assertTrue(appAgain.frameworks.any { it.displayName == "Foundation.framework" })
    val text = File(dir, "HelloXcode.xcodeproj/project.pbxproj").readText()
    // The whole file text is passed as the failure message.
    assertTrue(text.contains("/* DetailView.swift in Sources */"), text)
  }

  @Test
  fun `copies references between groups and removes a group with what it holds`() {
    val dir = sampleCopy()
    val file = load(dir)
    val app = file.findTarget("HelloApp")!!
    val kitSwift = file.findGroupByPath(listOf("Kit"))!!.findChild("Kit.swift")!!
    val appGroup = file.findGroupByPath(listOf("App"))!!
    // This copies the Kit.swift reference. Its path is translated from the Kit folder to the App
    // folder, and the copy is added to HelloApp.
    val copyInfo = PBXProjectFileManipulator.CopyInfo(kitSwift,
      PBXProjectFileManipulator.ReferencePathProvider.forCopying(File(dir, "Kit").path, File(dir, "App").path),
      PBXProjectFileManipulator.ReferenceTargetProvider.forTargets(arrayOf(app)))
    val copies = file.manipulator.deepCopyReferences(listOf(copyInfo), appGroup, false)
    assertEquals("Kit.swift", copies.single().copy.path)
    // The copy keeps the path Kit.swift, but because it sits in the App group it now resolves
    // under App/.
    assertTrue(copies.single().copy.resolvePath()!!.endsWith("App/Kit.swift"))
    // The check uses identity: the copy object itself is among HelloApp's sources, without any
    // reload.
    assertTrue(app.sources.any { it === copies.single().copy })

    val remover = PBXProjectFileManipulator.ReferenceRemover()
    // Removing the Views group also removes ContentView.swift, which it holds.
    remover.addReference(file.findGroupByPath(listOf("App", "Views"))!!)
    remover.removeAllReferences()
    val again = load(dir)
    assertEquals(null, again.findGroupByPath(listOf("App", "Views")))
    // ContentView.swift is gone from the sources, and the Kit.swift copy made above was written to
    // disk along with the removal.
    assertEquals(listOf("AppDelegate.swift", "Kit.swift"), again.findTarget("HelloApp")!!.sources.map { it.displayName })
  }

  @Test
  fun `the Xcode workspace stays behind the paid-edition check - the host is not the paid edition`() {
    val project = Main.openProject(sampleCopy().toPath())
    try {
      // Any exception is captured instead of thrown, so the check can inspect it.
      val error = runCatching { XcodeMetaData.getInstance(project) }.exceptionOrNull()
      // The whole cause chain is searched because the "paid edition" message may come from a
      // nested cause. The error's text is the failure message.
      assertTrue(generateSequence(error) { it.cause }.any { it.message?.contains("paid edition") == true }, error.toString())
    }
    finally {
      // Closed even when the assertion fails.
      ProjectManager.getInstance().closeProject(project)
    }
    val bytes = ByteArrayOutputStream()
    // A separate copy runs through the whole host with the xcode command. Its output must contain
    // no "Targets:" line.
    Main.run(listOf(sampleCopy().path), "xcode\nexit\n".byteInputStream(), PrintStream(bytes, true))
    assertTrue(!bytes.toString().contains("Targets:"), bytes.toString())
  }
}
