/*
 * Builds the command line that a GoogleTest configuration launches for a command-line tool target,
 * without running it. The test copies the sample project and edits its project.pbxproj to add the
 * tool target, then loads that target. It creates the configuration from its registered type with
 * a suite, a test and program parameters, and asks the command-line state's installer for the
 * command line. The result is compared as executable, arguments, environment and working folder,
 * with the temp folder path replaced by PROJECT.
 */
package com.jetbrains.cidr.execution.testing

import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.AppCodeExecutionTarget
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.BaseBuildConfiguration
import com.jetbrains.cidr.execution.BuildConfiguration
import com.jetbrains.cidr.execution.CidrProgramParameters
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.execution.MacOSBuildDestination
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/**
 * Behind the paid-edition check (no Xcode workspace loads here): a GoogleTest configuration of the registered type on
 * a hand-made command-line tool target (the sample project with a `HelloGTests` tool added) runs the tool with
 * GoogleTest's filter for its suite and test before the program parameters.
 */
class GoogleTestCommandLineTest {
  @Test
  fun `a suite and test run the tool with their filter`() {
    // The registry must be loaded before the configuration type, SDK manager and runner lookups
    // below.
    PluginRegistry.load()
    val dir = Files.createTempDirectory("HelloXcode").toFile()
    try {
      // The sample is found relative to the working folder and copied, so the edits below never
      // touch the original.
      File("../samples/HelloXcode").copyRecursively(dir)
      val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")
      // Each replace inserts text before a section-end marker: a tool-type native target, its
      // entry in the project's targets list, a Debug configuration for the macOS SDK, and the
      // configuration list that the target's buildConfigurationList names and that in turn names
      // this Debug configuration. The ${'$'} writes a literal dollar sign into the raw string,
      // giving $(TARGET_NAME).
      pbxproj.writeText(pbxproj.readText()
        .replace("/* End PBXNativeTarget section */", """
          A1B2C3D4E5F6000000000051 /* HelloGTests */ = {isa = PBXNativeTarget; buildConfigurationList = A1B2C3D4E5F6000000000052; buildPhases = (); buildRules = (); dependencies = (); name = HelloGTests; productName = HelloGTests; productType = "com.apple.product-type.tool"; };
          /* End PBXNativeTarget section */""".trimIndent())
        .replace("targets = (", "targets = (\nA1B2C3D4E5F6000000000051 /* HelloGTests */,")
        .replace("/* End XCBuildConfiguration section */", """
          A1B2C3D4E5F6000000000053 /* Debug */ = {isa = XCBuildConfiguration; buildSettings = {PRODUCT_NAME = "${'$'}(TARGET_NAME)"; SDKROOT = macosx; }; name = Debug; };
          /* End XCBuildConfiguration section */""".trimIndent())
        .replace("/* End XCConfigurationList section */", """
          A1B2C3D4E5F6000000000052 = {isa = XCConfigurationList; buildConfigurations = (A1B2C3D4E5F6000000000053 /* Debug */, ); defaultConfigurationName = Debug; };
          /* End XCConfigurationList section */""".trimIndent()))
      // Creates an empty file at build/Debug/HelloGTests, the path passed below as both product
      // and executable and expected as the command's executable.
      val tool = File(dir, "build/Debug/HelloGTests").apply { parentFile.mkdirs(); writeText("") }

      val project = ProjectImpl(dir.toPath())
      // The !! fails the test at once if the edits did not yield a loadable HelloGTests target.
      val target = PBXProjectFile.load(project, File(dir, "HelloXcode.xcodeproj")).findTarget("HelloGTests")!!
      // A macOS destination limited to x86_64, used by both the execution target and the build
      // configuration.
      val destination = MacOSBuildDestination(AppleSdkManager.getInstance().findSdkBySettingValue("macosx")!!,
                                              listOf(ArchitectureValue.x86_64), ArchitectureValue.x86_64)
      val configuration = AppCodeGoogleTestRunConfigurationType.getInstance().factory.createTemplateConfiguration(project)
        as AppCodeGoogleTestRunConfiguration
      configuration.testClass = "GreeterTest"
      configuration.testMethod = "Greets"
      configuration.programParameters = "--gtest_color=no"
      val executor = DefaultRunExecutor.getRunExecutorInstance()
      val environment = ExecutionEnvironment(executor, ProgramRunner.getRunner("Run", configuration), configuration,
                                             AppCodeExecutionTarget(destination), project, null)
      val state = AppCodeGoogleTestCommandLineState(configuration, environment, executor)
      // The anonymous Launcher subclass gives the test an install method that calls getInstaller
      // with the tool as both product and executable, plus the configuration's program parameters.
      val launcher = object : AppCodeGoogleTestCommandLineState.Launcher(configuration) {
        fun install(state: CommandLineState, buildConfiguration: BaseBuildConfiguration) =
          getInstaller(state, buildConfiguration, AppCodeRunConfiguration.ProductAndExecutable(tool, tool),
                       CidrProgramParameters().apply { programParameters = configuration.programParameters }, false,
                       ConfigurationExtensionContext()).install()
      }
      // Returns the command line without starting the tool.
      val cl = launcher.install(state, BuildConfiguration(target, target.findBuildConfiguration("Debug")!!, destination))
      // GoogleTest's filter, suite.test, must come before the program parameters; the environment
      // is empty and the working folder is the project folder.
      assertEquals("PROJECT/build/Debug/HelloGTests --gtest_filter=GreeterTest.Greets --gtest_color=no\n{}\nin PROJECT",
                   ((listOf(cl.exePath) + cl.parametersList.list).joinToString(" ") + "\n" + cl.environment + "\nin " + cl.workDirectory)
                     .replace(dir.path, "PROJECT"))
    }
    finally {
      // Deleted in finally, so a failed step still cleans up.
      dir.deleteRecursively()
    }
  }
}
