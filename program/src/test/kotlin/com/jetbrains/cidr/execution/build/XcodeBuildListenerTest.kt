/*
 * Checks XcodeBuildListener, which parses xcodebuild's text output, on a failing compile of the
 * HelloXcode sample's HelloApp target. The plugins and a copy of the sample are set up once for
 * the class. Each test builds a listener for a Debug configuration on an arm64 device, with a
 * message view that records only the two plain addMessage forms as strings. Output is fed line by
 * line through onTextAvailable, standard output first and then standard error. finished then
 * closes the build, and the recorded strings are compared.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.ui.MessageType
import com.intellij.pom.Navigatable
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.BuildConfiguration
import com.jetbrains.cidr.execution.IOSBuildDestination
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/**
 * Behind the paid-edition check (no Xcode workspace loads here): the xcodebuild output parser of a build of the
 * hand-made sample project's app target (Debug, iOS device SDK, arm64), fed `xcodebuild`-style output.
 */
class XcodeBuildListenerTest {
  companion object {
    /**
     * The copy of the sample shared by the class's tests; it is set in load and removed in delete.
     */
    private lateinit var dir: File

    @JvmStatic
    @BeforeAll
    fun load() {
      // The plugins are registered before any project file or SDK lookup below.
      PluginRegistry.load()
      dir = Files.createTempDirectory("HelloXcode").toFile()
      // The sample is read from a path relative to the working directory, so the tests must run
      // from the program folder.
      File("../samples/HelloXcode").copyRecursively(dir)
    }

    @JvmStatic
    @AfterAll
    fun delete() {
      dir.deleteRecursively()
    }
  }

  /**
   * The strings the view records, in arrival order: the category, then either the bare message or
   * file:line:column followed by the message.
   */
  private val messages = mutableListOf<String>()

  private fun listener(): XcodeBuildListener {
    val project = ProjectImpl(dir.toPath())
    val file = PBXProjectFile.load(project, File(dir, "HelloXcode.xcodeproj"))
    val target = file.findTarget("HelloApp")!!
    // An SDK for the iphoneos setting value must exist in the host's installation; `!!` fails the
    // test otherwise.
    val sdk = AppleSdkManager.getInstance().findSdkBySettingValue("iphoneos")!!
    // The destination is an iPhone device built for arm64 only, which the target line reports as
    // one architecture.
    val destination = IOSBuildDestination(sdk, listOf(ArchitectureValue.arm64), ArchitectureValue.arm64,
                                          IOSBuildDestination.Device(AMDevice.Type.IPHONE))
    val configuration = BuildConfiguration(target, target.findBuildConfiguration("Debug")!!, destination)
    // Section, tree and unfolding calls are ignored, so only the flat messages reach the list.
    val view = object : MessageViewAdapter {
      override fun addMessage(message: BuildMessage, parentMessage: BuildMessage?, groupByFiles: Boolean) = Unit
      override fun closeSection(sectionMessage: BuildMessage) = Unit
      override fun unfoldAllWarnings() = Unit
      override fun addMessage(category: Int, group: String?, message: String, navigatable: Navigatable) {
        messages += "$category $message"
      }
      override fun addMessage(category: Int, message: String, fileName: String?, line: Int, column: Int, fileString: String?) {
        // A message with no file records `-` in place of the name; the expected lines show -1 for
        // both line and column then.
        messages += "$category ${fileName ?: "-"}:$line:$column $message"
      }
    }
    // Each call builds a fresh listener over a freshly loaded project, so tests share only the
    // folder and the messages list.
    return XcodeBuildListener(project, configuration, view, ProgressIndicatorBase())
  }

  private fun XcodeBuildListener.feed(stdout: String, stderr: String = "") {
    // lines() drops the line endings, so each line gets \n back and reaches the listener as one
    // event.
    stdout.lines().forEach { onTextAvailable(ProcessEvent(it + "\n"), ProcessOutputTypes.STDOUT) }
    // Standard error follows all of standard output, so the parser sees the failure summary last.
    stderr.lines().forEach { onTextAvailable(ProcessEvent(it + "\n"), ProcessOutputTypes.STDERR) }
  }

  @Test
  fun `a failing compile step gives the target line, the warning and the error with their places, and the failed result`() {
    val listener = listener()
    listener.feed("""
      === BUILD TARGET HelloApp OF PROJECT HelloXcode WITH CONFIGURATION Debug ===

      Check dependencies

      CompileC /tmp/HelloApp.build/Objects-normal/arm64/main.o App/main.m normal arm64 objective-c com.apple.compilers.llvm.clang.1_0.compiler
          cd /src/HelloXcode
          /usr/bin/clang -x objective-c -arch arm64 -c /src/HelloXcode/App/main.m -o /tmp/HelloApp.build/Objects-normal/arm64/main.o
      /src/HelloXcode/App/main.m:4:9: warning: unused variable 'x' [-Wunused-variable]
          int x = 1;
              ^
      /src/HelloXcode/App/main.m:7:5: error: use of undeclared identifier 'greet'
          greet();
          ^
      1 warning and 1 error generated.
      """.trimIndent(), """
      The following build commands failed:
      	CompileC /tmp/HelloApp.build/Objects-normal/arm64/main.o App/main.m normal arm64 objective-c com.apple.compilers.llvm.clang.1_0.compiler
      (1 failure)
      ** BUILD FAILED **
      """.trimIndent())
    // finished adds the result, recorded with no file as `-:-1:-1 Build failed`.
    listener.finished(MessageType.ERROR, "Build failed")
    // Places go from 1-based to 0-based: main.m:4:9 is recorded as 3:8 and 7:5 as 6:4. The target
    // line gains the architecture list and the SDK's version. The warning is recorded under
    // category 5 and the error under 4.
    assertEquals(listOf(
      "3 -:-1:-1 Build target HelloApp of project HelloXcode with configuration Debug for 1 architecture(s): arm64 (iOS 17.2)",
      "5 /src/HelloXcode/App/main.m:3:8 unused variable 'x'",
      "4 /src/HelloXcode/App/main.m:6:4 use of undeclared identifier 'greet'",
      "4 -:-1:-1 Build failed"), messages)
  }
}
