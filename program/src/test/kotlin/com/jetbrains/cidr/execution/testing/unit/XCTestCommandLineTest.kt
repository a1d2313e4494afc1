package com.jetbrains.cidr.execution.testing.unit

import com.intellij.execution.ExecutionException
import com.intellij.execution.executors.DefaultRunExecutor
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
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitRunConfiguration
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
import java.nio.file.Files
import java.util.UUID

/**
 * Behind the paid-edition check (no Xcode workspace loads here): the XCTest bundle installer of a hand-made unit-test
 * target (the sample project with a `HelloTests` bundle target added) makes the command line of the test run.
 */
class XCTestCommandLineTest {
  companion object {
    private lateinit var dir: File

    @JvmStatic
    @BeforeAll
    fun load() {
      PluginRegistry.load()
      dir = Files.createTempDirectory("HelloXcode").toFile()
      File("../samples/HelloXcode").copyRecursively(dir)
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

  private fun install(sdkName: String, destination: (com.jetbrains.cidr.xcode.frameworks.AppleSdk) -> BuildDestination,
                      scope: CidrTestScope) =
    ProjectImpl(dir.toPath()).let { project ->
      val target = PBXProjectFile.load(project, File(dir, "HelloXcode.xcodeproj")).findTarget("HelloTests")!!
      val buildDestination = destination(AppleSdkManager.getInstance().findSdkBySettingValue(sdkName)!!)
      val configuration = BuildConfiguration(target, target.findBuildConfiguration("Debug")!!, buildDestination)
      val runConfiguration = AppCodeOCUnitRunConfiguration(project, AppCodeOCUnitRunConfigurationType.getInstance().factory, "HelloTests")
      val environment = ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), ProgramRunner.getRunner("Run", runConfiguration), runConfiguration,
                                             AppCodeExecutionTarget(buildDestination), project, null)
      AppCodeOCUnitTestBundleInstaller(runConfiguration, environment, configuration, null, null, false, CidrProgramParameters(), scope,
                                       UUID(0, 1), ConfigurationExtensionContext()).install()
    }

  @Test
  fun `a Mac test bundle without a test host runs in xctest with the chosen test and XCTest's frameworks`() {
    val scope = CidrTestScope().apply { add(OCUnitTestScopeElement("HelloTests", "testGreet")) }
    val cl = install("macosx", { MacOSBuildDestination(it, listOf(ArchitectureValue.x86_64), ArchitectureValue.x86_64) }, scope)
    val developer = File(Xcode.getInstance().getSubFilePath("usr")).parent
    val mac = "DEVELOPER/Platforms/MacOSX.platform/Developer"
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
  fun `a test bundle without a test host can't run on a device`() {
    val e = assertThrows<ExecutionException> {
      install("iphoneos", { IOSBuildDestination(it, listOf(ArchitectureValue.arm64), ArchitectureValue.arm64,
                                                IOSBuildDestination.Device(AMDevice.Type.IPHONE)) }, CidrTestScope())
    }
    assertEquals("iOS cannot run a test bundle without a test host", e.message)
  }
}
