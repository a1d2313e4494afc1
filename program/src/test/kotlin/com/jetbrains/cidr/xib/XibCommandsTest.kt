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

  private fun run(xib: String, swift: String = this.swift, typing: String = ""): List<String> {
    val dir = Files.createTempDirectory("xib").toFile()
    File(dir, "GreetingViewController.swift").writeText(swift)
    File(dir, "Greeting.xib").writeText(xib)
    val out = runLoggingNoError(dir.toPath(), typing + "xib Greeting.xib\nexit\n")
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
