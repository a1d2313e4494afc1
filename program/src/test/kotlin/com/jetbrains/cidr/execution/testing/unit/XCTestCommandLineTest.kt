/*
 * Tests the XCTest launch path on a copy of the sample Xcode project extended with a unit-test
 * bundle target. The BeforeAll hook loads the plugins, copies the sample to a temp folder, and
 * inserts a HelloTests file reference, native target, build configuration and configuration list
 * into project.pbxproj by text replacement. install builds the project, BuildConfiguration, run
 * configuration and ExecutionEnvironment, then asks AppCodeOCUnitTestBundleInstaller for the
 * command line. The first test checks the Mac command line and the third checks that an iOS device
 * destination is refused. The middle test sends XCTest-style log lines through a process handler
 * attached to the launcher's test console and reads the resulting test tree.
 */
package com.jetbrains.cidr.execution.testing.unit

import com.intellij.execution.ExecutionException
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.AppCodeExecutionTarget
import com.jetbrains.cidr.execution.BuildConfiguration
import com.jetbrains.cidr.execution.BuildDestination
import com.jetbrains.cidr.execution.CidrProgramParameters
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.execution.IOSBuildDestination
import com.jetbrains.cidr.execution.MacOSBuildDestination
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitCommandLineState
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitRunConfiguration
import com.jetbrains.cidr.execution.testing.AppCodeTestRunConfiguration
import com.jetbrains.cidr.execution.testing.OCTestConsoleBuilder
import com.jetbrains.cidr.execution.testing.CidrTestScope
import com.jetbrains.cidr.execution.testing.OCUnitTestScopeElement
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.io.OutputStream
import java.nio.file.Files
import java.util.UUID

/**
 * Behind the paid-edition check (no Xcode workspace loads here): the XCTest bundle installer of a hand-made unit-test
 * target (the sample project with a `HelloTests` bundle target added) makes the command line of the test run.
 */
class XCTestCommandLineTest {
  companion object {
    /**
     * Shared by all tests in the class: created once in load and deleted once in delete, so no
     * test may change the copy.
     */
    private lateinit var dir: File

    @JvmStatic
    @BeforeAll
    fun load() {
      PluginRegistry.load()
      dir = Files.createTempDirectory("HelloXcode").toFile()
      File("../samples/HelloXcode").copyRecursively(dir)
      // Each replacement inserts its text before an end-of-section comment and writes that comment
      // again, so the sections stay closed. The new objects are linked through the ids they share:
      // product reference, configuration list and configuration. ${'$'} puts a literal $ into the
      // raw string, so build setting references reach the file as $(...).
      val pbxproj = File(dir, "HelloXcode.xcodeproj/project.pbxproj")
      pbxproj.writeText(pbxproj.readText()
        .replace("/* End PBXFileReference section */", """
          A1B2C3D4E5F6000000000040 /* HelloTests.xctest */ = {isa = PBXFileReference; explicitFileType = wrapper.cfbundle; includeInIndex = 0; path = HelloTests.xctest; sourceTree = BUILT_PRODUCTS_DIR; };
          /* End PBXFileReference section */""".trimIndent())
        .replace("/* End PBXNativeTarget section */", """
          A1B2C3D4E5F6000000000041 /* HelloTests */ = {isa = PBXNativeTarget; buildConfigurationList = A1B2C3D4E5F6000000000042; buildPhases = (); buildRules = (); dependencies = (); name = HelloTests; productName = HelloTests; productReference = A1B2C3D4E5F6000000000040; productType = "com.apple.product-type.bundle.unit-test"; };
          /* End PBXNativeTarget section */""".trimIndent())
        .replace("targets = (", "targets = (\nA1B2C3D4E5F6000000000041 /* HelloTests */,")
        .replace("/* End XCBuildConfiguration section */", """
          A1B2C3D4E5F6000000000043 /* Debug */ = {isa = XCBuildConfiguration; buildSettings = {FULL_PRODUCT_NAME = "${'$'}(PRODUCT_NAME).xctest"; PRODUCT_NAME = "${'$'}(TARGET_NAME)"; SDKROOT = macosx; TARGET_BUILD_DIR = "${'$'}(CONFIGURATION_BUILD_DIR)"; }; name = Debug; };
          /* End XCBuildConfiguration section */""".trimIndent())
        .replace("/* End XCConfigurationList section */", """
          A1B2C3D4E5F6000000000042 = {isa = XCConfigurationList; buildConfigurations = (A1B2C3D4E5F6000000000043 /* Debug */, ); defaultConfigurationName = Debug; };
          /* End XCConfigurationList section */""".trimIndent()))
    }

    @JvmStatic
    @AfterAll
    fun delete() {
      dir.deleteRecursively()
    }
  }

  /**
   * Resolves the SDK by its setting value (macosx, iphoneos) and lets the caller wrap it in a
   * destination. It returns the command line from install(), from which the tests read exePath,
   * parameters, environment and working folder. The !! calls make a missing target, configuration
   * or SDK fail with a NullPointerException.
   */
  private fun install(sdkName: String, destination: (com.jetbrains.cidr.xcode.frameworks.AppleSdk) -> BuildDestination,
                      scope: CidrTestScope) =
    ProjectImpl(dir.toPath()).let { project ->
      val target = PBXProjectFile.load(project, File(dir, "HelloXcode.xcodeproj")).findTarget("HelloTests")!!
      val buildDestination = destination(AppleSdkManager.getInstance().findSdkBySettingValue(sdkName)!!)
      val configuration = BuildConfiguration(target, target.findBuildConfiguration("Debug")!!, buildDestination)
      val runConfiguration = AppCodeOCUnitRunConfiguration(project, AppCodeOCUnitRunConfigurationType.getInstance().factory, "HelloTests")
      val environment = ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), ProgramRunner.getRunner("Run", runConfiguration), runConfiguration,
                                             AppCodeExecutionTarget(buildDestination), project, null)
      // The scope passed here becomes the -XCTest selector in the command line, as the first test
      // shows.
      AppCodeOCUnitTestBundleInstaller(runConfiguration, environment, configuration, null, null, false, CidrProgramParameters(), scope,
                                       UUID(0, 1), ConfigurationExtensionContext()).install()
    }

  @Test
  fun `a Mac test bundle without a test host runs in xctest with the chosen test and XCTest's frameworks`() {
    // One scope element made of class and method gives the selector HelloTests/testGreet.
    val scope = CidrTestScope().apply { add(OCUnitTestScopeElement("HelloTests", "testGreet")) }
    val cl = install("macosx", { MacOSBuildDestination(it, listOf(ArchitectureValue.x86_64), ArchitectureValue.x86_64) }, scope)
    // The developer folder is the parent of Xcode's usr path. It and the temp folder are replaced
    // by placeholders so the expected text does not depend on the machine.
    val developer = File(Xcode.getInstance().getSubFilePath("usr")).parent
    val mac = "DEVELOPER/Platforms/MacOSX.platform/Developer"
    // With no test host, the bundle runs under xctest. The build folder comes first in both dyld
    // paths, followed by the macOS platform's framework and library folders. Environment entries
    // are sorted by key so their order is stable.
    assertEquals("""
      DEVELOPER/usr/bin/xctest -XCTest HelloTests/testGreet PROJECT/build/Debug/HelloTests.xctest
      DYLD_FRAMEWORK_PATH=PROJECT/build/Debug:$mac/Library/Frameworks
      DYLD_LIBRARY_PATH=PROJECT/build/Debug:$mac/usr/lib
      in PROJECT
      """.trimIndent(),
      ((listOf(cl.exePath) + cl.parametersList.list).joinToString(" ") + "\n" +
       cl.environment.toSortedMap().entries.joinToString("\n") + "\nin " + cl.workDirectory)
        .replace(developer, "DEVELOPER").replace(dir.path, "PROJECT"))
  }

  @Test
  fun `the launcher's console of a run of chosen tests reads the run's output into the test tree`() {
    val project = ProjectImpl(dir.toPath())
    val destination = MacOSBuildDestination(AppleSdkManager.getInstance().findSdkBySettingValue("macosx")!!,
                                            listOf(ArchitectureValue.x86_64), ArchitectureValue.x86_64)
    val configuration = AppCodeOCUnitRunConfiguration(project, AppCodeOCUnitRunConfigurationType.getInstance().factory, "HelloTests")
    // PATTERN mode with a class/method pattern makes this a run of chosen tests.
    configuration.testMode = AppCodeTestRunConfiguration.Mode.PATTERN
    configuration.testPattern = "GreeterTests/testGreet"
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    val state = AppCodeOCUnitCommandLineState(configuration, ExecutionEnvironment(executor, ProgramRunner.getRunner("Run", configuration),
                                              configuration, AppCodeExecutionTarget(destination), project, null), executor)
    // An anonymous subclass exposes createConsoleBuilder, and the result is cast to the test
    // console so its results viewer can be read.
    val console = object : AppCodeOCUnitLauncher(configuration) {
      fun console() = createConsoleBuilder(state, project, emptySet(), destination).console
    }.console() as OCTestConsoleBuilder.TestConsole
    // A process handler with no real process: destroying it just reports termination with exit
    // code 0, so the console sees a normal end.
    val process = object : ProcessHandler() {
      override fun destroyProcessImpl() = notifyProcessTerminated(0)
      override fun detachProcessImpl() = notifyProcessDetached()
      override fun detachIsDefault() = false
      override fun getProcessInput(): OutputStream? = null
    }
    // The console is attached before any output is sent, so its listener receives every line.
    console.attachToProcess(process)
    process.startNotify()
    listOf("Test Suite 'GreeterTests' started at 2026-12-17 15:00:00.000",
           "Test Case '-[GreeterTests testGreet]' started.",
           "Test Case '-[GreeterTests testGreet]' passed (0.001 seconds).",
           "Test Suite 'GreeterTests' passed at 2026-12-17 15:00:00.002.").forEach {
      // Each line is sent on the stderr channel and ends in a newline, so it arrives as a complete
      // line.
      process.notifyTextAvailable(it + "\n", ProcessOutputTypes.STDERR)
    }
    // Ending the process lets the console finish the run, so suite and case states are final
    // before the tree is read.
    process.destroyProcess()
    val root = console.testConsole.resultsViewer.testsRootNode
    // Names come from the parsed lines. A node that did not pass prints its state instead of
    // "passed".
    assertEquals(listOf("GreeterTests passed", "  testGreet passed"),
                 root.children.flatMap { suite -> listOf("${suite.name} ${if (suite.isPassed) "passed" else suite.state}") +
                   suite.children.map { "  ${it.name} ${if (it.isPassed) "passed" else it.state}" } })
  }

  @Test
  fun `a test bundle without a test host can't run on a device`() {
    // An iPhone device destination for a bundle without a test host must fail inside install with
    // an ExecutionException carrying this message.
    val e = assertThrows<ExecutionException> {
      install("iphoneos", { IOSBuildDestination(it, listOf(ArchitectureValue.arm64), ArchitectureValue.arm64,
                                                IOSBuildDestination.Device(AMDevice.Type.IPHONE)) }, CidrTestScope())
    }
    assertEquals("iOS cannot run a test bundle without a test host", e.message)
  }
}
