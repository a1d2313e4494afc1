/*
 * Drives the Unscramble action end to end. Each test writes source files and a binary holding a
 * symbol map into a temp folder. It then installs a host-user callback that fills in and confirms
 * the action's dialog, runs the application with scripted commands and compares the console text
 * printed after the Opened line. The callback must be set before Main.run opens the dialog and
 * cleared afterwards, even on failure, so that it cannot answer dialogs in later tests.
 */
package com.jetbrains.cidr.execution.symbolication

import com.intellij.idea.Main
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.cidr.execution.symbolication.ui.DirectoryFieldWithBrowseButton
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Container
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import javax.swing.JComboBox
import javax.swing.JTextArea

/**
 * Behind the paid-edition check: Analyze Crash Report (the registered `Unscramble` action) as a user runs it: the
 * report pasted into its dialog with the folder of the app's binaries; the console it opens links the frames to
 * their source places through the native symbol lookup over the app's binary (the stand-in library reads it as a
 * hand-made symbol map) and the stack-trace console filter.
 */
class CrashReportSymbolicationTest {
  /**
   * Lists every component under the container depth first, each parent before its children, so
   * that fields nested in panels are found.
   */
  private fun Container.all(): List<java.awt.Component> = components.flatMap { listOf(it) + ((it as? Container)?.all() ?: emptyList()) }

  @Test
  fun `frames of the app's binary link to their places, a frame no binary knows gets no link`() {
    val dir = Files.createTempDirectory("crash")
    val main = dir.resolve("Sources/main.m")
    val greeter = dir.resolve("Sources/Greeter.m")
    Files.createDirectories(main.parent)
    Files.writeString(main, "int main() {\n  return greet();\n}\n")
    Files.writeString(greeter, "@implementation Greeter\n- (void)greet:(id)name {}\n@end\n")
    val app = dir.resolve("Build/Greeter.app")
    Files.createDirectories(app)
    // Each map line gives a symbol, an offset and a source place, grouped by arch; only the arm64
    // group has an entry at offset 40.
    Files.writeString(app.resolve("Greeter"), """
      arch x86_64
      main 0 $main:1:1
      arch arm64
      main 0 $main:1:1
      main 40 $main:2:3
      -[Greeter greet:] 8 $greeter:2:1
      """.trimIndent())
    // The libdyld frame names a library that is not in the Build folder, so it must come out
    // unchanged.
    val report = """
      Thread 0 Crashed:
      0   Greeter        0x0000000100003e10 -[Greeter greet:] + 12
      1   Greeter        0x0000000100003f2c main + 44
      2   libdyld.dylib  0x00007fff2036cf3d start + 1
      """.trimIndent()
    DialogWrapper.setHostUser { dialog ->
      val fields = dialog.contentPane.all()
      fields.filterIsInstance<JTextArea>().single().text = report
      fields.filterIsInstance<DirectoryFieldWithBrowseButton>().single().text = dir.resolve("Build").toString()
      // The architecture box must default to arm64, the group whose entries give the expected
      // places.
      assertEquals("arm64", fields.filterIsInstance<JComboBox<*>>().single().selectedItem)
      dialog.okAction.actionPerformed(null)
    }
    val bytes = ByteArrayOutputStream()
    try {
      // The commands on standard input run the action and then exit; the output goes to bytes for
      // the checks below.
      Main.run(listOf(dir.toString()), "action Unscramble\nexit\n".byteInputStream(), PrintStream(bytes, true))
    }
    finally {
      DialogWrapper.setHostUser(null)
    }
    // Keeps only what follows the Opened line, without blank lines.
    val out = bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() }
    // The folder is removed before the assertion, so a failed check leaves nothing behind.
    dir.toFile().deleteRecursively()
    // Each frame takes the map entry with the greatest offset not above its own: main + 44 picks
    // 40 and so 2:3, and greet: + 12 picks 8. Places are shown relative to the project folder.
    assertEquals(listOf(
      "--- Crash Report",
      "Thread 0 Crashed:",
      "0   Greeter        0x0000000100003e10 -[Greeter greet:] + 12 [-[Greeter greet:] + 12 -> Sources/Greeter.m:2:1]",
      "1   Greeter        0x0000000100003f2c main + 44 [main + 44 -> Sources/main.m:2:3]",
      "2   libdyld.dylib  0x00007fff2036cf3d start + 1"), out)
  }

  @Test
  fun `a macOS app bundle is read by the executable in its Contents MacOS folder`() {
    val dir = Files.createTempDirectory("crash")
    val main = dir.resolve("Sources/main.swift")
    Files.createDirectories(main.parent)
    Files.writeString(main, "print(1)\nfatalError()\n")
    val macOS = dir.resolve("Build/Tool.app/Contents/MacOS")
    Files.createDirectories(macOS)
    // This map has no arch lines, and the binary exists only under the bundle's Contents/MacOS
    // folder.
    Files.writeString(macOS.resolve("Tool"), "main 0 $main:1:1\nmain 20 $main:2:1\n")
    DialogWrapper.setHostUser { dialog ->
      val fields = dialog.contentPane.all()
      fields.filterIsInstance<JTextArea>().single().text = "0   Tool  0x0000000100003f2c main + 24\n1   dyld  0x00007fff2036cf3d start + 1"
      fields.filterIsInstance<DirectoryFieldWithBrowseButton>().single().text = dir.resolve("Build").toString()
      dialog.okAction.actionPerformed(null)
    }
    val bytes = ByteArrayOutputStream()
    try {
      Main.run(listOf(dir.toString()), "action Unscramble\nexit\n".byteInputStream(), PrintStream(bytes, true))
    }
    finally {
      DialogWrapper.setHostUser(null)
    }
    dir.toFile().deleteRecursively()
    assertEquals(listOf("--- Crash Report", "0   Tool  0x0000000100003f2c main + 24 [main + 24 -> Sources/main.swift:2:1]",
                        "1   dyld  0x00007fff2036cf3d start + 1"),
                 bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() })
  }
}
