package com.jetbrains.cidr.cocoapods

import com.intellij.execution.filters.TextConsoleBuilderImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/**
 * CocoaPods: the Install action's console run. The action finds the Podfile through the Xcode workspace, behind
 * the paid-edition check (CocoaPodsNotificationTest), so its run is driven from behind it as CocoaPodConsoleAction runs
 * it: `ruby <bin>/pod install <no-color option>` in the Podfile's folder, through CocoaPodsShellRunner with the console
 * attached; the stand-in `pod` answers from the Podfile and the spec repositories.
 */
class PodInstallConsoleTest {
  @Test
  fun `pod install prints each pod's version its requirement allows, an unknown pod fails`() {
    val dir = Files.createTempDirectory("pods").toFile()
    try {
      for ((pod, version) in listOf("Alamofire" to "5.8.1", "Alamofire" to "6.0.0", "SnapKit" to "5.7.1")) {
        File(dir, "repos/Specs/$pod/$version").apply { mkdirs() }.resolve("$pod.podspec.json").writeText("{}")
      }
      val ruby = File(File(System.getProperty("idea.bin.path")).parentFile, "ruby/bin/ruby")
      val sdk = ProjectJdkImpl(null, null).apply {
        readExternal(Element("jdk").setAttribute("name", "ruby-3.2").setAttribute("type", "RUBY_SDK").setAttribute("homePath", ruby.path))
      }
      val project = File(dir, "App").apply { mkdirs() }
      fun install(podfile: String): Pair<Int, String> {
        File(project, "Podfile").writeText(podfile)
        val console = TextConsoleBuilderImpl(ProjectImpl(project.toPath())).console as ConsoleViewImpl
        val command = listOf(CocoaPodsUtils.podExecutable(), "install", CocoaPodsUtils.noColorOption(sdk))
        val output = CocoaPodsShellRunner.runRubyInPath(sdk, -1, { commandLine, _, _ ->
          CapturingProcessHandler(commandLine.withEnvironment("CP_REPOS_DIR", File(dir, "repos").path)).also { console.attachToProcess(it) }
        }, project.path, command)
        return output.exitCode to console.text
      }
      assertEquals(0 to "Analyzing dependencies\nDownloading dependencies\nInstalling Alamofire (5.8.1)\nInstalling SnapKit (5.7.1)\n" +
                        "Generating Pods project\nIntegrating client project\n" +
                        "Pod installation complete! There are 2 dependencies from the Podfile and 2 total pods installed.\n",
                   install("platform :ios, '13.0'\n\ntarget 'App' do\n  pod 'Alamofire', '~> 5.0'\n  pod 'SnapKit'\nend\n"))
      // standard output and error reach the console on their own readers: the lines are compared in order of text
      val (exitCode, text) = install("target 'App' do\n  pod 'Nope'\nend\n")
      assertEquals(1 to listOf("Analyzing dependencies", "[!] Unable to find a specification for `Nope`"), exitCode to text.lines().filter { it.isNotEmpty() }.sorted())
    } finally {
      dir.deleteRecursively()
    }
  }
}
