/*
 * Checks the editor banner shown for a Podfile while no Ruby is chosen, through the host's
 * `notifications`, `settings` and `action` commands. Each test writes a temporary project and runs
 * the host once with all its commands on the input. It then deletes the folder and compares the
 * printed lines in order.
 */
package com.jetbrains.cidr.cocoapods

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** CocoaPods: the banner of a Podfile's editor while no Ruby is chosen, through the host's `notifications` command. */
class CocoaPodsNotificationTest {
  @Test
  fun `a Podfile asks for a Ruby while none is chosen, other files get no banner, the install action stays behind the paid-edition check`() {
    val dir = Files.createTempDirectory("pods").toFile()
    File(dir, "Podfile").writeText("platform :ios, '13.0'\n\ntarget 'App' do\n  pod 'Alamofire'\nend\n")
    File(dir, "main.swift").writeText("print(1)\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "notifications Podfile\nnotifications main.swift\naction CocoaPods.Install Podfile\nexit\n".byteInputStream(), PrintStream(bytes, true))
    // Main.run has returned by here, so the folder is deleted before the asserts and a failing
    // assert leaves nothing behind.
    dir.deleteRecursively()
    // dropWhile and drop(1) skip the start-up text up to and including the `Opened ` line, and
    // blank lines are filtered out. What remains is only the replies to the commands.
    val lines = bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() }
    // The Podfile gets a warning line plus a link line that names the action to run. main.swift
    // gets `no notifications`, and the install action fails with the edition check's exception.
    assertEquals(listOf(
      "Warning: No Ruby is selected: the CocoaPods actions and analyses will not work",
      "  link: Configure Ruby -> CocoaPods.SelectRuby",
      "no notifications",
      // the pod actions find the Podfile through the Xcode workspace, behind the paid-edition check
      "Error: java.lang.IllegalStateException: This plug-in needs the paid edition of the IDE; the host is not the paid edition",
    ), lines)
  }

  @Test
  fun `with no Ruby SDK in the table the settings page shows an empty choice and the banner stays`() {
    val dir = Files.createTempDirectory("pods").toFile()
    File(dir, "Podfile").writeText("target 'App' do\n  pod 'Alamofire'\nend\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "settings CocoaPods\nnotifications Podfile\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.deleteRecursively()
    // `settings CocoaPods` prints its combo box with an empty value, because no Ruby SDK is in the
    // table. The Podfile's banner is still shown afterwards.
    assertEquals(listOf("sdkComboBox=", "Warning: No Ruby is selected: the CocoaPods actions and analyses will not work",
                        "  link: Configure Ruby -> CocoaPods.SelectRuby"),
                 bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() })
  }
}
