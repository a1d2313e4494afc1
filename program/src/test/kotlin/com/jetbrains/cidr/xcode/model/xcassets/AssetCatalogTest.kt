/*
 * Runs asset catalog support end to end on a throwaway copy of the HelloXcode sample. Each
 * instance copies the sample to a temp folder, patches its project file so a group lists
 * Assets.xcassets, and lays out a Logo image set with image files and a Contents.json. The helpers
 * rebuild the project-view tree from the project file on every call and find nodes by their shown
 * text. They drive the New Set and target action groups through a hand-built DataContext, answer
 * name prompts through Messages' host input and catch the dialog's output from System.out. Both
 * tests then compare Contents.json and the set's folder with expected text.
 */
package com.jetbrains.cidr.xcode.model.xcassets

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.projectView.XcodeProjectNode
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.model.xcassets.actions.AssetCatalogActionGroup
import com.jetbrains.cidr.xcode.model.xcassets.actions.AssetCatalogNewSetGroup
import com.jetbrains.cidr.xcode.model.xcassets.psi.AssetCatalogMoveHandlerDelegate
import com.jetbrains.cidr.xcode.model.xcassets.psi.ImageSpecPsiElement
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/**
 * Asset catalogs, behind the paid-edition check: a hand-made project with an asset catalog read without the
 * Xcode workspace; its image sets and images as the project view's nodes hold them, the catalog's New Image Set
 * and an image set's target actions run on the selected nodes (the host's user typing the set's name), and an image
 * file dropped on an image through the registered move handler; the written Contents.json read back.
 */
class AssetCatalogTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  /**
   * JUnit 5 makes a new instance for each test method by default, so each test gets its own temp
   * copy. The sample path is relative, so the tests must run from a working folder whose parent
   * holds samples/HelloXcode.
   */
  private val dir: File = Files.createTempDirectory("HelloXcode").toFile().also { File("../samples/HelloXcode").copyRecursively(it) }
  /**
   * The folder doesn't exist yet at this point; the mkdirs in init creates it together with
   * Logo.imageset.
   */
  private val catalog = File(dir, "App/Assets.xcassets")
  private val project = ProjectImpl(dir.toPath())
  /**
   * Holds four image entries: 1x and 2x name files, 3x names none, and the iPhone 2x entry is
   * marked unassigned although old.png exists. Both tests build their expected file by text
   * replacements on this string, so its spacing must match what the writer produces byte for byte.
   */
  private val logoContents = """
    {
      "images" : [
        {
          "filename" : "logo.png",
          "idiom" : "universal",
          "scale" : "1x"
        },
        {
          "filename" : "logo@2x.png",
          "idiom" : "universal",
          "scale" : "2x"
        },
        {
          "idiom" : "universal",
          "scale" : "3x"
        },
        {
          "filename" : "old.png",
          "idiom" : "iphone",
          "scale" : "2x",
          "unassigned" : true
        }
      ],
      "info" : {
        "author" : "xcode",
        "version" : 1
      }
    }

  """.trimIndent()

  /**
   * Runs after the field initializers above, so dir already holds the copied sample when the
   * project file is edited.
   */
  init {
    val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")
    // Two text edits add a file reference of type folder.assetcatalog before the end of the
    // PBXFileReference section and list its ID right after Info.plist in the group holding
    // Info.plist. replace does nothing when its text isn't found, and catalogNode would then fail
    // on first with NoSuchElementException.
    pbxproj.writeText(pbxproj.readText()
      .replace("/* End PBXFileReference section */",
               "\t\tA1B2C3D4E5F60000000000F2 /* Assets.xcassets */ = {isa = PBXFileReference; lastKnownFileType = folder.assetcatalog; path = Assets.xcassets; sourceTree = \"<group>\"; };\n" +
               "/* End PBXFileReference section */")
      .replace("\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n",
               "\t\t\t\tA1B2C3D4E5F6000000000003 /* Info.plist */,\n\t\t\t\tA1B2C3D4E5F60000000000F2 /* Assets.xcassets */,\n"))
    // mkdirs also creates Assets.xcassets itself.
    File(catalog, "Logo.imageset").mkdirs()
    // The image files hold short text rather than image data; the tests check only their names,
    // where they are and, for the copied file, its content.
    File(catalog, "Logo.imageset/logo.png").writeText("one")
    File(catalog, "Logo.imageset/logo@2x.png").writeText("two")
    File(catalog, "Logo.imageset/old.png").writeText("old")
    File(catalog, "Logo.imageset/Contents.json").writeText(logoContents)
    // Splash.png and notes.txt lie outside the catalog as drop sources for the move test: one with
    // an image name, one with a text name.
    File(dir, "App/Splash.png").writeText("splash")
    File(dir, "App/notes.txt").writeText("notes")
  }

  /**
   * Resets the typed-input hook so no later test draws names from this test's iterator, then
   * deletes the temp copy; it runs even after a failed assertion.
   */
  @AfterEach
  fun cleanUp() {
    Messages.setHostInput(null)
    dir.deleteRecursively()
  }

  /**
   * Loads the project file and builds the tree from its root on every call, so each lookup starts
   * from a fresh tree after the last action wrote to disk; the path taken is root, App,
   * Assets.xcassets.
   */
  private fun catalogNode(): AbstractTreeNode<*> {
    val file = PBXProjectFile.load(project, File(dir, "HelloXcode.xcodeproj"))
    val root = XcodeProjectNode.create(project, file, ViewSettings.DEFAULT, null, null, 0)
    return child(child(root, "App"), "Assets.xcassets")
  }

  /**
   * A child matches on its presentable text or, when that is null, on its colored text fragments
   * joined together. If no child matches, first throws NoSuchElementException, and that is how a
   * missing node fails a test.
   */
  private fun child(node: AbstractTreeNode<*>, name: String): AbstractTreeNode<*> =
    node.children.map { it as AbstractTreeNode<*> }.first { (it.presentation.presentableText ?: it.presentation.coloredText.joinToString("") { f -> f.text }) == name }

  /**
   * The context answers the project key with the test project and every other key from the given
   * pairs, or null when the key is absent; ProjectViewPopup is the place the actions see.
   */
  private fun event(vararg data: Pair<String, Any>) =
    AnActionEvent(DataContext { id -> if (id == CommonDataKeys.PROJECT.name) project else data.toMap()[id] }, "ProjectViewPopup")

  /**
   * Keeps only children that have template text, so the lists compared in the tests hold named
   * actions alone.
   */
  private fun actions(group: AnAction, e: AnActionEvent): List<AnAction> =
    (group as com.intellij.openapi.actionSystem.ActionGroup).getChildren(e).filter { it.templatePresentation.text != null }

  /** Runs the set type's New action on the catalog's node, the host's user typing the names in turn; what the dialog printed. */
  private fun newSet(type: String, vararg names: String): String {
    // Each prompt takes the next name; a prompt beyond the names given makes next throw
    // NoSuchElementException and fail the test.
    val typed = names.iterator()
    Messages.setHostInput { _, _ -> typed.next() }
    // A single event with the catalog node selected serves every run below.
    val e = event(PlatformCoreDataKeys.SELECTED_ITEMS.name to arrayOf<Any>(catalogNode()))
    val out = ByteArrayOutputStream()
    val old = System.out
    // The dialog prints to System.out, so it is redirected into a buffer with autoflush; finally
    // restores the stream even when an action throws.
    System.setOut(PrintStream(out, true))
    try {
      repeat(names.size) { actions(AssetCatalogNewSetGroup(), e).first { it.templatePresentation.text == type }.actionPerformed(e) }
    }
    finally {
      System.setOut(old)
    }
    return out.toString()
  }

  /** The set's targets as the target group offers them on the set's node, each with its check state. */
  private fun targets(set: String): List<Pair<String, Boolean>> {
    // Every child of the target group is cast to ToggleAction. isSelected gives the check state.
    // For Logo, iPhone shows unchecked although Contents.json has an iPhone entry, which is marked
    // unassigned.
    val e = event(PlatformCoreDataKeys.SELECTED_ITEMS.name to arrayOf<Any>(child(catalogNode(), set)))
    return actions(AssetCatalogActionGroup(), e).map { it.templatePresentation.text to (it as ToggleAction).isSelected(e) }
  }

  /** Clicks the set's target checkbox; the edited Contents.json saved as the IDE saves documents. */
  private fun toggleTarget(set: String, target: String) {
    val e = event(PlatformCoreDataKeys.SELECTED_ITEMS.name to arrayOf<Any>(child(catalogNode(), set)))
    actions(AssetCatalogActionGroup(), e).first { it.templatePresentation.text == target }.actionPerformed(e)
    // The action edits Contents.json as a document; saving writes it to disk, where the assertions
    // read it.
    FileDocumentManager.getInstance().saveAllDocuments()
  }

  /**
   * The name is the image's shown idiom text, so with several images of one idiom the first in
   * node order is taken; for Logo, Universal gives the 1x image. A value that is not an ImageSpec
   * fails the cast.
   */
  private fun image(set: String, name: String): PsiElement =
    ImageSpecPsiElement(child(child(catalogNode(), set), name).value as ImageSpec, project)

  /**
   * The steps depend on each other: the target checks read the Banner set made by the New action
   * and the toggles made just before them.
   */
  @Test
  fun `the catalog's sets and images as the model reads them, a new image set and its targets written to its Contents json`() {
    // Each image node shows its idiom as text and its scale as location; the unassigned iPhone 2x
    // entry still has a node.
    assertEquals(listOf("Universal [1x]", "Universal [2x]", "Universal [3x]", "iPhone [2x]"),
                 child(catalogNode(), "Logo").children.map { "${it.presentation.presentableText} [${it.presentation.locationString}]" })
    assertEquals(listOf("Image Set", "OS X Icon", "Launch Image", "App Icon"),
                 actions(AssetCatalogNewSetGroup(), event(PlatformCoreDataKeys.SELECTED_ITEMS.name to arrayOf<Any>(catalogNode()))).map { it.templatePresentation.text })
    // the name of an existing set is refused with the directory's reason; the next name makes the set's folder
    assertEquals("[input] New Image Set: Enter a name for the new set\n" +
                 "[invalid] New Image Set: Cannot create directory 'Logo.imageset': it already exists in ${catalog.path}\n" +
                 "[input] New Image Set: Enter a name for the new set\n", newSet("Image Set", "Logo", "Banner"))
    assertTrue(File(catalog, "Banner.imageset").isDirectory)
    // A new set starts with no images, so no target is checked.
    assertEquals(listOf("iPad" to false, "iPhone" to false, "Universal" to false), targets("Banner"))
    assertEquals(listOf("iPad" to false, "iPhone" to false, "Universal" to true), targets("Logo"))

    // Checking Universal and then iPad writes universal entries at 1x, 2x and 3x, then iPad
    // entries at 1x and 2x, none naming a file, in click order.
    toggleTarget("Banner", "Universal")
    toggleTarget("Banner", "iPad")
    assertEquals(listOf("iPad" to true, "iPhone" to false, "Universal" to true), targets("Banner"))
    assertEquals("""
      {
        "images" : [
          {
            "idiom" : "universal",
            "scale" : "1x"
          },
          {
            "idiom" : "universal",
            "scale" : "2x"
          },
          {
            "idiom" : "universal",
            "scale" : "3x"
          },
          {
            "idiom" : "ipad",
            "scale" : "1x"
          },
          {
            "idiom" : "ipad",
            "scale" : "2x"
          }
        ],
        "info" : {
          "author" : "xcode",
          "version" : 1
        }
      }

    """.trimIndent(), File(catalog, "Banner.imageset/Contents.json").readText())

    // unchecked: the images whose files are there stay, unassigned; the one without a file leaves
    toggleTarget("Logo", "Universal")
    assertEquals(listOf("iPad" to false, "iPhone" to false, "Universal" to false), targets("Logo"))
    // The 1x and 2x replacements match only scale lines ending without a comma, so the iPhone
    // entry, whose scale line ends with a comma, is untouched. The inserted key is written as
    // "unassigned": true, without the space the other keys have. The third replacement deletes the
    // fileless 3x entry.
    assertEquals(logoContents
                   .replace("\"scale\" : \"1x\"\n", "\"scale\" : \"1x\",\n      \"unassigned\": true\n")
                   .replace("\"scale\" : \"2x\"\n", "\"scale\" : \"2x\",\n      \"unassigned\": true\n")
                   .replace("    {\n      \"idiom\" : \"universal\",\n      \"scale\" : \"3x\"\n    },\n", ""),
                 File(catalog, "Logo.imageset/Contents.json").readText())
  }

  @Test
  fun `an image file dropped on an image is copied into the set, another image's file moved, invalid drops refused`() {
    val delegate = AssetCatalogMoveHandlerDelegate()
    val psi = PsiManager.getInstance(project)
    // findFileByIoFile with refresh true lets the virtual file system see files written in init;
    // the !! fail the test when a file or its PSI file is missing.
    val splash = psi.findFile(VfsUtil.findFileByIoFile(File(dir, "App/Splash.png"), true)!!)!!
    val notes = psi.findFile(VfsUtil.findFileByIoFile(File(dir, "App/notes.txt"), true)!!)!!
    assertFalse(delegate.isValidTarget(image("Logo", "iPhone"), arrayOf(splash)), "an unassigned image takes no file")
    assertFalse(delegate.isValidTarget(image("Logo", "Universal"), arrayOf(notes)), "a text file is no image")
    // canMove reads the drop target from the data context; a plain PSI file there is refused.
    assertFalse(delegate.canMove(event(LangDataKeys.TARGET_PSI_ELEMENT.name to splash).dataContext), "a file is no image target")

    // a file from the project is copied to the 3x image (the set's folder has no file of its name)
    assertTrue(delegate.canMove(event(LangDataKeys.TARGET_PSI_ELEMENT.name to image("Logo", "Universal")).dataContext))
    // Images in node order: index 0 is Universal 1x, 1 is Universal 2x, 2 is Universal 3x and 3 is
    // iPhone 2x, as the first test's node list shows.
    val images = child(catalogNode(), "Logo").children.map { ImageSpecPsiElement(it.value as ImageSpec, project) }
    assertTrue(delegate.isValidTarget(images[2], arrayOf(splash)))
    // Copies the file: the source remains in App, which the last assertion checks.
    delegate.doMove(project, arrayOf(splash), images[2], null)
    // the 1x image's file is moved onto the 2x image: in the same folder it keeps its place, the 1x image names no file
    delegate.doMove(project, arrayOf(images[0]), images[1], null)
    FileDocumentManager.getInstance().saveAllDocuments()
    // Expected: the 1x entry loses its filename line, the 2x entry names logo.png (written without
    // the space before the colon), and the 3x entry gains filename Splash.png after its scale.
    assertEquals(logoContents
                   .replace("      \"filename\" : \"logo.png\",\n", "")
                   .replace("\"filename\" : \"logo@2x.png\"", "\"filename\": \"logo.png\"")
                   .replace("\"scale\" : \"3x\"\n", "\"scale\" : \"3x\",\n      \"filename\": \"Splash.png\"\n"),
                 File(catalog, "Logo.imageset/Contents.json").readText())
    assertEquals(listOf("Contents.json", "Splash.png", "logo.png", "logo@2x.png", "old.png"), File(catalog, "Logo.imageset").list()!!.sorted())
    assertEquals("splash", File(catalog, "Logo.imageset/Splash.png").readText())
    assertTrue(File(dir, "App/Splash.png").exists())
  }
}
