package com.jetbrains.cidr.cocoapods

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * CocoaPods: Podfile completion through the host's `complete` command. The pod list comes from the Ruby SDK
 * chosen on the CocoaPods settings page (`settings CocoaPods`: the SDKs of the config folder's SDK table, the stand-in
 * one) running the host's `cocoapods_list.rb` over the spec repositories of CP_REPOS_DIR. A new host start: the pod
 * list is kept per process.
 */
class PodfileCompletionTest {
  @Test
  fun `with a Ruby chosen in the settings pod names and versions are offered from the spec repositories, a slipped argument gets none, a Ruby without the gem asks for it`() {
    val dir = Files.createTempDirectory("pods").toFile()
    try {
      for ((pod, version) in listOf("Alamofire" to "5.8.1", "Alamofire" to "5.10.2", "Alamofire" to "4.9.1", "AlamofireImage" to "4.3.0",
                                    "Kingfisher" to "7.10.2", "SnapKit" to "5.7.1")) {
        File(dir, "repos/trunk/Specs/$pod/$version").apply { mkdirs() }.resolve("$pod.podspec.json").writeText("{\"name\": \"$pod\"}")
      }
      val ruby = File(File(System.getProperty("idea.bin.path")).parentFile, "ruby/bin/ruby")
      // a second Ruby without gems
      val bare = File(dir, "bare/bin/ruby").apply { parentFile.mkdirs(); ruby.copyTo(this); setExecutable(true) }
      val options = File(dir, "config/options").apply { mkdirs() }
      File(options, "jdk.table.xml").writeText("<application>\n  <component name=\"ProjectJdkTable\">\n" + listOf("ruby-3.2" to ruby, "ruby-bare" to bare)
        .joinToString("") { (name, home) -> "    <jdk version=\"2\">\n      <name value=\"$name\"/>\n      <type value=\"RUBY_SDK\"/>\n      <homePath value=\"$home\"/>\n    </jdk>\n" } +
        "  </component>\n</application>\n")
      val project = File(dir, "project").apply { mkdirs() }
      File(project, "Podfile").writeText("platform :ios, '13.0'\n\ntarget 'App' do\n  pod 'Alamo'\n  pod Snap\n  pod 'Alamofire', ''\nend\n")
      // a comma left out: the version is no argument of the call; the parser goes on with the next line
      File(project, "Slip/Podfile").apply { parentFile.mkdirs() }.writeText("target 'App' do\n  pod 'Alamofire' '5.8.1'\n  pod 'King'\nend\n")
      val commands = listOf("complete Podfile:4:13", "settings CocoaPods", "complete Podfile:4:13", "complete Podfile:5:11", "complete Podfile:6:21", "complete Slip/Podfile:2:21",
                            "complete Slip/Podfile:3:12", "settings CocoaPods sdkComboBox=ruby-bare", "notifications Podfile",
                            "action CocoaPods.InstallGem Podfile")
      val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
                                   "--add-opens", "java.base/java.util=ALL-UNNAMED", "--add-opens", "java.base/java.nio=ALL-UNNAMED",
                                   "-Didea.config.path=${options.parent}", "-Didea.bin.path=${System.getProperty("idea.bin.path")}",
                                   "-cp", System.getProperty("java.class.path"), Main::class.java.name, project.path)
        .redirectError(ProcessBuilder.Redirect.DISCARD)
      process.environment()["CP_REPOS_DIR"] = File(dir, "repos").path
      val started = process.start()
      started.outputStream.use { it.write((commands.joinToString("\n", postfix = "\nexit\n")).toByteArray()) }
      val out = started.inputStream.bufferedReader().readLines().dropWhile { !it.startsWith("Opened ") }.drop(1)
      started.waitFor(2, TimeUnit.MINUTES)
      assertEquals(listOf(
        // no Ruby chosen yet: no pod list, nothing offered; the settings page offers the table's Ruby SDK and applies it
        "sdkComboBox=ruby-3.2",
        "Alamofire", "AlamofireImage",      // 'Alamo|' in a string: the names as they are
        "\"SnapKit\"",                      // Snap| a constant: the name quoted
        "4.9.1", "5.10.2", "5.8.1",         // the second argument of pod 'Alamofire': its versions
        // Slip/Podfile:2:21 offers nothing
        "Kingfisher",
        // the Ruby without the cocoapods gem: the banner links to the gem's install, which cannot fetch gems here
        "sdkComboBox=ruby-bare", "Warning: The CocoaPods gem is not installed", "  link: Install gem -> CocoaPods.InstallGem",
        "[error] Can't Install CocoaPods: cocoapods: cannot install gem cocoapods: gem installation is not available"), out)
    } finally {
      dir.deleteRecursively()
    }
  }
}
