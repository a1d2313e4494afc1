package com.jetbrains.cidr.actions

import com.intellij.idea.ExtensionBean
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskManager
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.TaskRunnerResults
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.BuildConfiguration
import com.jetbrains.cidr.execution.IOSBuildDestination
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.swift.settings.SwiftDoccTargetAttributesData
import com.jetbrains.swift.settings.SwiftDoccTargetSettings
import com.jetbrains.swift.settings.SwiftDoccTargetSettingsData
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** Stands for the Xcode build of a documentation task, which can't run here (behind the paid-edition check): it succeeds. */
class XcodeDocBuildSucceeds : ProjectTaskRunner() {
  override fun canRun(projectTask: ProjectTask) = projectTask is XcodeBuildDocumentationTask
  override fun run(project: Project, context: ProjectTaskContext, vararg tasks: ProjectTask): Promise<Result> =
    Promises.resolvedPromise(TaskRunnerResults.SUCCESS)
}

/**
 * Behind the paid-edition check (no Xcode workspace loads here): Preview Documentation of the hand-made sample project's
 * app target (Debug, iOS device SDK) after its documentation build: the archive Xcode left in the target's build folder
 * is copied into the project's `.build/doccarchives` and the preview opened at the target's hosting base path.
 */
class XcodeDocumentationActionTest {
  @Test
  fun `after the documentation build the archive is copied and previewed`() {
    PluginRegistry.load()
    PluginRegistry.register(ExtensionBean("com.intellij.projectTaskRunner", mapOf("implementation" to XcodeDocBuildSucceeds::class.java.name)))
    val dir = Files.createTempDirectory("HelloXcode").toFile()
    File("../samples/HelloXcode").copyRecursively(dir)
    try {
      val project = ProjectImpl(dir.toPath())
      val file = PBXProjectFile.load(project, File(dir, "HelloXcode.xcodeproj"))
      val target = file.findTarget("HelloApp")!!
      // where Xcode's documentation build leaves the target's products (the derived data are behind the check)
      file.manipulator.setBuildSetting(target.findBuildConfiguration("Debug")!!, "TARGET_BUILD_DIR", "\$(PROJECT_DIR)/build/Debug-iphoneos")
      val sdk = AppleSdkManager.getInstance().findSdkBySettingValue("iphoneos")!!
      val destination = IOSBuildDestination(sdk, listOf(ArchitectureValue.arm64), ArchitectureValue.arm64,
                                            IOSBuildDestination.Device(AMDevice.Type.IPHONE))
      val configuration = BuildConfiguration(target, target.findBuildConfiguration("Debug")!!, destination)
      val built = File(dir, "build/Debug-iphoneos/HelloApp.doccarchive")
      File(built, "data/documentation").mkdirs()
      File(built, "data/documentation/helloapp.json").writeText("{}")
      File(built, "index.html").writeText("<html></html>")
      // an archive of an earlier build, whose pages are gone from the new one
      File(dir, ".build/doccarchives/HelloApp.doccarchive/data/documentation/old.json").apply { parentFile.mkdirs() }.writeText("{}")
      val archiveRoot = File(dir, ".build/doccarchives/HelloApp.doccarchive").toPath()
      val settings = SwiftDoccTargetSettings(project, SwiftDoccTargetSettingsData(),
                                             SwiftDoccTargetAttributesData(target.id!!.asString(), "HelloXcode", "HelloApp", "Xcode", true,
                                                                           archiveRoot, null, emptySet()))
      val printed = ByteArrayOutputStream()
      val console = System.out
      System.setOut(PrintStream(printed, true))
      try {
        XcodePreviewDocumentationAction().runBuildTask(ProjectTaskManager.getInstance(project), ProjectTaskContext(),
                                                       XcodeBuildDocumentationTask(configuration, settings))
      }
      finally {
        System.setOut(console)
      }
      assertEquals("open in browser: http://localhost:63342/${dir.name}/HelloXcode/HelloApp/documentation/helloapp\n", printed.toString())
      assertEquals(listOf("data/documentation/helloapp.json", "index.html"),
                   archiveRoot.toFile().walk().filter { it.isFile }.map { it.relativeTo(archiveRoot.toFile()).path }.sorted().toList())
    }
    finally {
      dir.deleteRecursively()
    }
  }
}
