package com.jetbrains.cidr.xib

import com.intellij.idea.runLoggingNoError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/** The host's `xib` command: a XIB file's objects and connections, with its custom classes and outlets resolved in Swift code. */
class XibCommandsTest {
  private val swift = "import UIKit\n\nclass GreetingViewController: UIViewController {\n" +
                      "    @IBOutlet weak var nameLabel: UILabel!\n\n" +
                      "    @IBAction func greet(_ sender: Any) {\n    }\n}\n"

  private fun xib(vararg outlets: String) = """
    <?xml version="1.0" encoding="UTF-8"?>
    <document type="com.apple.InterfaceBuilder3.CocoaTouch.XIB" version="3.0">
        <objects>
            <placeholder placeholderIdentifier="IBFilesOwner" id="-1" userLabel="File's Owner" customClass="GreetingViewController">
                <connections>
    ${outlets.joinToString("\n") { "                <outlet property=\"$it\" destination=\"lbl-1\" id=\"c-$it\"/>" }}
                </connections>
            </placeholder>
            <view id="v-1">
                <subviews>
                    <label text="Name" id="lbl-1"/>
                    <button id="btn-1">
                        <connections>
                            <action selector="greet:" destination="-1" eventType="touchUpInside" id="c-4"/>
                        </connections>
                    </button>
                </subviews>
            </view>
        </objects>
    </document>
    """.trimIndent()

  private fun run(xib: String, swift: String = this.swift, typing: String = ""): List<String> =
    run(mapOf("GreetingViewController.swift" to swift, "Greeting.xib" to xib), typing + "xib Greeting.xib\nexit\n")

  private fun run(files: Map<String, String>, input: String): List<String> {
    val dir = Files.createTempDirectory("xib").toFile()
    files.forEach { (name, text) -> File(dir, name).writeText(text) }
    val out = runLoggingNoError(dir.toPath(), input)
    dir.deleteRecursively()
    return out.lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() }
  }

  @Test
  fun `the custom class, the outlet and the action resolve to the Swift class and its members`() {
    assertEquals(listOf(
      "objects:",
      "  placeholder -1 \"File's Owner\" class GreetingViewController: OCSwiftClassSymbol GreetingViewController at " +
      "GreetingViewController.swift:3:1 [14,156) class GreetingViewController: UIViewController {",
      "  view v-1",
      "    label lbl-1",
      "    button btn-1",
      "connections:",
      "  outlet of placeholder -1 \"File's Owner\" nameLabel -> lbl-1: OCSwiftOverridenPropertySymbol nameLabel at " +
      "GreetingViewController.swift:4:24 [86,95) nameLabel",
      "  action of button btn-1 greet: -> -1: OCSwiftOverridenMethodSymbol greet: at " +
      "GreetingViewController.swift:6:5 [111,154) @IBAction func greet(_ sender: Any) {"), run(xib("nameLabel")))
  }

  @Test
  fun `an outlet naming no property of the class stays unresolved`() {
    assertEquals("  outlet of placeholder -1 \"File's Owner\" titleLabel -> lbl-1: unresolved",
                 run(xib("titleLabel")).single { it.startsWith("  outlet") })
  }

  @Test
  fun `an outlet and an action declared in a Swift superclass of the custom class resolve to its members`() {
    val swift = "import UIKit\n\nclass BaseViewController: UIViewController {\n" +
                "    @IBOutlet weak var nameLabel: UILabel!\n\n" +
                "    @IBAction func greet(_ sender: Any) {\n    }\n}\n\n" +
                "class GreetingViewController: BaseViewController {\n}\n"
    assertEquals(listOf(
      "objects:",
      "  placeholder -1 \"File's Owner\" class GreetingViewController: OCSwiftClassSymbol GreetingViewController at " +
      "GreetingViewController.swift:10:1 [154,206) class GreetingViewController: BaseViewController {",
      "  view v-1",
      "    label lbl-1",
      "    button btn-1",
      "connections:",
      "  outlet of placeholder -1 \"File's Owner\" nameLabel -> lbl-1: OCSwiftOverridenPropertySymbol nameLabel at " +
      "GreetingViewController.swift:4:24 [82,91) nameLabel",
      "  action of button btn-1 greet: -> -1: OCSwiftOverridenMethodSymbol greet: at " +
      "GreetingViewController.swift:6:5 [107,150) @IBAction func greet(_ sender: Any) {"), run(xib("nameLabel"), swift))
  }

  @Test
  fun `outlets and actions of a storyboard scene resolve in the class and in its extensions in other files`() {
    val storyboard = """
      <?xml version="1.0" encoding="UTF-8"?>
      <document type="com.apple.InterfaceBuilder3.CocoaTouch.Storyboard.XIB" version="3.0" initialViewController="vc-1">
          <scenes>
              <scene sceneID="s-1">
                  <objects>
                      <viewController id="vc-1" customClass="ListViewController" sceneMemberID="viewController">
                          <view key="view" id="v-1">
                              <subviews>
                                  <tableView id="list"/>
                                  <button id="btn-add">
                                      <connections>
                                          <action selector="addNote:" destination="vc-1" eventType="touchUpInside" id="c-2"/>
                                      </connections>
                                  </button>
                                  <button id="btn-clear">
                                      <connections>
                                          <action selector="clearAll:" destination="vc-1" eventType="touchUpInside" id="c-3"/>
                                      </connections>
                                  </button>
                              </subviews>
                          </view>
                          <connections>
                              <outlet property="tableView" destination="list" id="c-1"/>
                          </connections>
                      </viewController>
                  </objects>
              </scene>
          </scenes>
      </document>
      """.trimIndent()
    val files = mapOf(
      "Main.storyboard" to storyboard,
      "ListViewController.swift" to "import UIKit\n\nclass ListViewController: UIViewController {\n" +
                                    "    @IBOutlet weak var tableView: UITableView!\n    var notes: [String] = []\n\n" +
                                    "    @IBAction func addNote(_ sender: UIButton) {\n        notes.append(\"new\")\n    }\n}\n",
      "ListViewController+Table.swift" to "import UIKit\n\nextension ListViewController {\n" +
                                          "    func count() -> Int {\n        return notes.count\n    }\n\n" +
                                          "    @IBAction func clearAll(_ sender: Any) {\n        notes.removeAll()\n    }\n}\n")
    val extras = "import UIKit\n\nextension ListViewController {\n    func isEmpty() -> Bool { return notes.isEmpty }\n}\n"
    val expected = listOf(
      "objects:",
      "  viewController vc-1 class ListViewController: OCSwiftClassSymbol ListViewController at " +
      "ListViewController.swift:3:1 [14,220) class ListViewController: UIViewController {",
      "    view v-1",
      "      tableView list",
      "      button btn-add",
      "      button btn-clear",
      "connections:",
      "  action of button btn-add addNote: -> vc-1: OCSwiftOverridenMethodSymbol addNote: at " +
      "ListViewController.swift:7:5 [140,218) @IBAction func addNote(_ sender: UIButton) {",
      "  action of button btn-clear clearAll: -> vc-1: OCSwiftOverridenMethodSymbol clearAll: at " +
      "ListViewController+Table.swift:8:5 [109,181) @IBAction func clearAll(_ sender: Any) {",
      "  outlet of viewController vc-1 tableView -> list: OCSwiftOverridenPropertySymbol tableView at " +
      "ListViewController.swift:4:24 [82,91) tableView")
    assertEquals(expected, run(files, "xib Main.storyboard\nexit\n"))
    assertEquals(expected, run(files + ("AExtras.swift" to extras), "xib Main.storyboard\nexit\n"))
  }

  @Test
  fun `an outlet typed into the class resolves to the typed property`() {
    val swift = "import UIKit\n\nclass GreetingViewController: UIViewController {\n}\n"
    assertEquals(listOf(
      "import UIKit", "class GreetingViewController: UIViewController {", "@IBOutlet weak var nameLabel: UILabel!", "<caret>}",
      "objects:",
      "  placeholder -1 \"File's Owner\" class GreetingViewController: OCSwiftClassSymbol GreetingViewController at " +
      "GreetingViewController.swift:3:1 [14,103) class GreetingViewController: UIViewController {",
      "  view v-1",
      "    label lbl-1",
      "    button btn-1",
      "connections:",
      "  outlet of placeholder -1 \"File's Owner\" nameLabel -> lbl-1: OCSwiftOverridenPropertySymbol nameLabel at " +
      "GreetingViewController.swift:4:20 [82,91) nameLabel",
      "  action of button btn-1 greet: -> -1: unresolved"),
      run(xib("nameLabel"), swift, "typing GreetingViewController.swift:4:1 @IBOutlet weak var nameLabel: UILabel!\\n\n"))
  }
}
