/*
 * Checks the project view trees built for an Xcode project and for a Swift package by comparing
 * rendered lines with expected lists. The first test copies the sample project to a temporary
 * folder and edits both the disk and project.pbxproj so that the App group gains a folder
 * reference, an asset catalog and four images. It then builds the root node directly with
 * XcodeProjectNode.create and renders it with ProjectViewCommands.render. The second test drives
 * the whole host through Main.run with a scripted projectview command and filters the captured
 * output. Each test deletes its folder in a finally block, so a failed assertion still removes it.
 */
package com.jetbrains.cidr.projectView

import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.idea.ProjectViewCommands
import com.intellij.ide.projectView.ViewSettings
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/**
 * Project view: an Xcode project's group tree as the view's nodes build it from a hand-made project (behind the
 * paid-edition check), rendered as the host's `projectview` renders a tree; a Swift package's tree from the start.
 */
class XcodeProjectViewTest {
  @Test
  fun `groups, files, a folder reference's contents, an asset catalog's images and grouped images as the nodes build them - a missing file in red`() {
    // Loaded first so that the providers the plugin registers are present when the nodes are built
    // below; the grouping of the Icon.png sizes in the expected tree depends on them.
    PluginRegistry.load()
    val dir = Files.createTempDirectory("HelloXcode").toFile()
    try {
      File("../samples/HelloXcode").copyRecursively(dir)
      // The Kit.h reference stays in the project while the file is gone from disk, which is why
      // the expected tree shows "Kit.h (red)".
      File(dir, "Kit/Kit.h").delete()
      // images of one icon in three sizes (grouped by the registered provider) and a single one
      val images = listOf("A1B2C3D4E5F60000000000F3" to "Icon.png", "A1B2C3D4E5F60000000000F4" to "Icon@2x.png",
                          "A1B2C3D4E5F60000000000F5" to "Icon@3x.png", "A1B2C3D4E5F60000000000F6" to "Splash.png")
      // Empty files are enough because the tree shows names only. Each pair's first element
      // becomes the file reference's ID, and its second is both the name on disk and the name in
      // the group.
      images.forEach { (_, name) -> File(dir, "App/$name").writeText("") }
      // a folder reference (blue folder) and an asset catalog in the App group: its entries on disk are its children, hidden ones left out
      val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")
      // Two text replacements. The first inserts the new file references just before the end
      // marker of the PBXFileReference section. The second lists them as App's children right
      // after Info.plist, which is why Media, Assets.xcassets and then the images follow
      // Info.plist in the expected tree. If either marker text is absent from the sample, replace
      // leaves the text unchanged and these entries do not appear.
      pbxproj.writeText(pbxproj.readText()
        .replace("/* End PBXFileReference section */",
                 "\t\tA1B2C3D4E5F60000000000F1 /* Media */ = {isa = PBXFileReference; lastKnownFileType = folder; path = Media; sourceTree = \"<group>\"; };\n" +
                 "\t\tA1B2C3D4E5F60000000000F2 /* Assets.xcassets */ = {isa = PBXFileReference; lastKnownFileType = folder.assetcatalog; path = Assets.xcassets; sourceTree = \"<group>\"; };\n" +
                 images.joinToString("") { (id, name) -> "\t\t$id /* $name */ = {isa = PBXFileReference; lastKnownFileType = image.png; path = \"$name\"; sourceTree = \"<group>\"; };\n" } +
                 "/* End PBXFileReference section */")
        .replace("\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n",
                 "\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n\t\t\t\tA1B2C3D4E5F60000000000F1 /* Media */,\n\t\t\t\tA1B2C3D4E5F60000000000F2 /* Assets.xcassets */,\n" +
                 images.joinToString("") { (id, name) -> "\t\t\t\t$id /* $name */,\n" }))
      // Sounds is made as a subfolder so the folder reference shows nested directories: Sounds
      // with ping.wav is listed before notes.txt.
      File(dir, "App/Media/Sounds").mkdirs()
      File(dir, "App/Media/Sounds/ping.wav").writeText("")
      File(dir, "App/Media/notes.txt").writeText("notes\n")
      // .DS_Store is a hidden entry, and the expected Media node has no line for it.
      File(dir, "App/Media/.DS_Store").writeText("")
      // an image set (one image missing, one unassigned), an app icon set, and a set whose Contents.json is broken
      val logo = File(dir, "App/Assets.xcassets/Logo.imageset").apply { mkdirs() }
      File(logo, "logo.png").writeText("")
      File(logo, "logo@2x.png").writeText("")
      File(logo, "Contents.json").writeText("""
        {"images": [{"idiom": "universal", "filename": "logo.png", "scale": "1x"},
                    {"idiom": "universal", "filename": "logo@2x.png", "scale": "2x"},
                    {"idiom": "universal", "filename": "logo@3x.png", "scale": "3x"},
                    {"idiom": "iphone", "filename": "old.png", "scale": "2x", "unassigned": true}],
         "info": {"version": 1, "author": "xcode"}}
        """.trimIndent())
      val icon = File(dir, "App/Assets.xcassets/AppIcon.appiconset").apply { mkdirs() }
      File(icon, "icon-60@2x.png").writeText("")
      // The 60x60 iphone entry becomes "iPhone App - 60pt [2x]". The mac entry has no filename, so
      // it shows as "16pt [1x] (grey)".
      File(icon, "Contents.json").writeText("""{"images": [{"idiom": "iphone", "size": "60x60", "scale": "2x", "filename": "icon-60@2x.png"}, {"idiom": "mac", "size": "16x16", "scale": "1x"}]}""")
      File(dir, "App/Assets.xcassets/Broken.imageset").mkdirs()
      // The JSON stops after its opening bracket, and the expected tree lists Broken with no
      // children.
      File(dir, "App/Assets.xcassets/Broken.imageset/Contents.json").writeText("{\"images\": [")
      // The project is rooted at the temporary copy, so the root line shows this folder's path
      // after the project name.
      val project = ProjectImpl(dir.toPath())
      val file = PBXProjectFile.load(project, File(dir, "HelloXcode.xcodeproj"))
      val lines = ProjectViewCommands.render(XcodeProjectNode.create(project, file, ViewSettings.DEFAULT, null, null, 0))
      // Group children keep the order they have in the project file. Inside Assets.xcassets the
      // sets are listed as AppIcon, Broken, Logo, without their set extensions.
      assertEquals(listOf(
        "HelloXcode [${dir.path}]",
        "  App",
        "    AppDelegate.swift",
        "    Views",
        "      ContentView.swift",
        "    Info.plist",
        "    Media",
        "      Sounds",
        "        ping.wav",
        "      notes.txt",
        "    Assets.xcassets",
        "      AppIcon",
        "        iPhone App - 60pt [2x]",
        "        16pt [1x] (grey)",
        "      Broken",
        "      Logo",
        "        Universal [1x]",
        "        Universal [2x]",
        "        Universal [3x] (grey)",
        "        iPhone [2x] (excluded)",
        "    Icon.png [3 sizes]",
        "      Icon.png",
        "      Icon@2x.png",
        "      Icon@3x.png",
        "    Splash.png",
        "  Kit",
        "    Kit.swift",
        "    Kit.h (red)",
        "  Config",
        "    App.xcconfig",
        "  Frameworks",
        "    UIKit.framework",
        "      Headers",
        "        UIKit.h",
        "  Products",
        "    HelloApp.app (red)",
        "    Kit.framework (red)",
      ), lines)
    } finally {
      // Runs whether or not the assertion passed.
      dir.deleteRecursively()
    }
  }

  @Test
  fun `a Swift package from the start through the registered pane - the package's name and folder, hidden entries left out`() {
    val dir = Files.createTempDirectory("package").toFile()
    try {
      File("../samples/HelloPackage").copyRecursively(dir)
      // This creates a hidden .build folder with content in the package, and the expected tree has
      // no line for it.
      File(dir, ".build/debug").mkdirs()
      val bytes = ByteArrayOutputStream()
      // The script runs projectview and then exit. The PrintStream flushes automatically into
      // bytes, so all output is present once run returns.
      Main.run(listOf(dir.toString()), "projectview\nexit\n".byteInputStream(), PrintStream(bytes, true))
      // Blank lines and the line starting with "Opened " are dropped before comparing.
      val lines = bytes.toString().lines().filter { it.isNotBlank() && !it.startsWith("Opened ") }
      assertEquals(listOf(
        "HelloPackage [${dir.path}]",
        "  Sources",
        "    Greeter",
        "      Greeter.swift",
        "    hello",
        "      main.swift",
        "  Tests",
        "    GreeterTests",
        "      GreeterTests.swift",
        "  Package.swift",
      ), lines)
    } finally {
      dir.deleteRecursively()
    }
  }
}
