/*
 * Builds and runs Swift toolchain command lines for Swift package import, build, test, clean and
 * init, and turns their results into values or IDE exceptions. Manifest import checks
 * cancellation, reads the tools-version header, then runs dump-package through execute and parses
 * the JSON it prints. Every command line is created through commandLineWithConfiguredEnvironment,
 * so each one gets the environment from SwiftPackageManagerEnvironmentConfigurator. Tool paths are
 * read from SwiftCompilerSettings on every access. The only mutable state is the one-shot alert
 * flag.
 */
package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.externalSystem.model.ExternalSystemException
import com.intellij.openapi.externalSystem.service.ImportCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.jetbrains.cidr.execution.testing.CidrTestScope
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle.message
import com.jetbrains.swift.swiftpm.packageManager
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.testing.xctest.XcodeXCTestBinaryPathProvider
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifestV5
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Application service obtained through getInstance; its lazy directory properties are computed
 * once for the service's lifetime.
 */
@Service
class SwiftPackageManagerExecutionHelper {

  @Throws(MissingXCTestBinaryException::class)
  private fun getXcodeXCTestBinary(): File {
    // A null path from the provider becomes MissingXCTestBinaryException, so callers never get a
    // null File.
    return XcodeXCTestBinaryPathProvider.getInstance().getPath() ?: throw MissingXCTestBinaryException()
  }

  private fun getBuildRootOption(): String {
    // Compiler 5.7 or newer gets --scratch-path and older ones --build-path; for example, 5.6
    // yields --build-path. All build and coverage commands append this option before the build
    // root.
    return if (SwiftCompilerSettings.getCompilerVersion().isOrGreaterThan(5, 7))
      "--scratch-path"
    else
      "--build-path"
  }

  @Throws(ExternalSystemException::class)
  fun resolveProjectInfo(manifestFile: File, progressIndicator: ProgressIndicator): SwiftPackageManifest.Package {
    // Cancellation is checked before any file is read or process is started.
    if (progressIndicator.isCanceled) throw ImportCanceledException()

    val toolsVersion = SwiftCompilerSettings.getCompilerVersion()
    val spmVersion = guessSwiftPackageManagerVersion(manifestFile.readText())
    checkIfSupported(spmVersion);
    // The package is described by the JSON that swift package dump-package prints, run in the
    // manifest's directory.
    val description = getPackageDescriptionJsonViaPackageDumpCommand(manifestFile, progressIndicator)
    return SwiftPackageManifestV5.Parser.fromJson(description)
  }

  @Throws(ExternalSystemException::class)
  private fun getPackageDescriptionJsonViaPackageDumpCommand(manifestFile: File, progressIndicator: ProgressIndicator): String {
    return execute(createPackageCommand(manifestFile.parentFile, "dump-package"), progressIndicator, manifestFile)
  }

  @Throws(ExternalSystemException::class)
  fun execute(cl: GeneralCommandLine, progressIndicator: ProgressIndicator,
              manifest: File, tmpManifest: File? = null): String {
    // Unit tests cap the process at 30 000 ms so a hung tool fails the test; otherwise -1 is
    // passed as the timeout.
    val timeoutMs = if (ApplicationManager.getApplication().isUnitTestMode) {
      30 * 1000/*ms*/
    } else {
      -1
    }

    val processOutput = CapturingProcessHandler(cl).runProcessWithProgressIndicator(progressIndicator, timeoutMs)
    val stderr = processOutput.stderr
    // Non-blank stderr is saved to a new temp file even when the process succeeds, and only the
    // file's location is logged.
    if (stderr.isNotBlank()) {
      val errorsFile = FileUtil.createTempFile("SPM-import", ".stderr.log")
      SwiftPackageManagerLog.LOG.warn("Swift package import stderr for $manifest is not empty and will be written to $errorsFile")
      FileUtil.writeToFile(errorsFile, stderr)
    }
    // The order of checks matters: cancellation wins over timeout, and both are reported before
    // the exit code is examined.
    if (processOutput.isCancelled) throw ImportCanceledException()
    if (processOutput.isTimeout) throw TimeoutException()
    if (processOutput.exitCode != 0) {
      // When a temporary manifest was run, its paths in stderr are mapped back to the real
      // manifest before the exception is built.
      val stderrNew = if (tmpManifest != null) {
        fixManifestLink(stderr, manifest, tmpManifest)
      } else {
        stderr
      }
      throw ExternalExecutionException(processOutput.exitCode, stderrNew)
    }

    val stdout = processOutput.stdout
    SwiftPackageManagerLog.LOG.debug(stdout)
    return stdout
  }

  // Replaces the temporary manifest path at the start of each stderr line with the real manifest path
  private fun fixManifestLink(stderr: String, manifest: File, tmpManifest: File): String {
    val tmpPath = tmpManifest.absolutePath
    return stderr.lines().joinToString("\n") {
      if (it.startsWith(tmpPath)) {
        manifest.absolutePath + it.substring(tmpPath.length)
      } else {
        it
      }
    }
  }

  /**
   * Only the first line is examined, and the prefixes are tried in order, so specific 5.x versions
   * must come before the catch-all "5." branch. For example, "// swift-tools-version:5.9" misses
   * 5.0 through 5.5 and yields V5dot6, "// swift-tools-version:4.2" yields V4dot2, and an
   * unmatched header yields V3.
   */
  private fun guessSwiftPackageManagerVersion(manifestText: String): SwiftPackageManifest.Version {
    val firstLine = manifestText.substringBefore('\n')
    return if (firstLine.startsWith("// swift-tools-version:5.0"))
      SwiftPackageManifest.Version.V5
    else if (firstLine.startsWith("// swift-tools-version:5.1"))
      SwiftPackageManifest.Version.V5dot1
    else if (firstLine.startsWith("// swift-tools-version:5.2"))
      SwiftPackageManifest.Version.V5dot2
    else if (firstLine.startsWith("// swift-tools-version:5.3"))
      SwiftPackageManifest.Version.V5dot3
    else if (firstLine.startsWith("// swift-tools-version:5.4"))
      SwiftPackageManifest.Version.V5dot4
    else if (firstLine.startsWith("// swift-tools-version:5.5"))
      SwiftPackageManifest.Version.V5dot5
    else if (firstLine.startsWith("// swift-tools-version:5."))
      SwiftPackageManifest.Version.V5dot6
    else if (firstLine.startsWith("// swift-tools-version:4.0"))
      SwiftPackageManifest.Version.V4
    else if (firstLine.startsWith("// swift-tools-version:4."))
      SwiftPackageManifest.Version.V4dot2
    else
      SwiftPackageManifest.Version.V3
  }

  /**
   * Resolved from the toolchain directory on first access, so later changes to the toolchain
   * setting are not seen by this instance.
   */
  val packageDescriptionDir by lazy { File(toolchain, "usr/lib/swift/pm/ManifestAPI").absolutePath }
  /**
   * Prefers usr/lib/swift/pm/PluginAPI when it exists; otherwise the parent usr/lib/swift/pm
   * directory is used.
   */
  val packagePluginDir: String? by lazy {
    val pluginApi = File(toolchain, "usr/lib/swift/pm/PluginAPI")
    return@lazy (if (pluginApi.exists()) pluginApi else File(toolchain, "usr/lib/swift/pm")).absolutePath
  }

  /**
   * Runs the given swift tool with the configured environment in packageDir. createPackageCommand
   * uses it with the swift package binary.
   */
  private fun createSwiftToolCommandLine(packageDir: File, swiftToolFile: File, vararg command: String): GeneralCommandLine =
    commandLineWithConfiguredEnvironment(swiftToolFile, *command)
      .withWorkDirectory(packageDir)

  fun createPackageCommand(packageDir: File, vararg command: String): GeneralCommandLine =
    createSwiftToolCommandLine(packageDir, swiftPackage, *command)

  /**
   * Builds every target and also compiles the tests, without updating dependencies.
   */
  fun createBuildAllCommand(workDir: File, buildRootPath: String): GeneralCommandLine =
    createBuildCommand(workDir, buildRootPath, "--build-tests")

  /**
   * --skip-update keeps the build from fetching dependencies; the build root option always comes
   * last.
   */
  private fun createBuildCommand(workDir: File, buildRootPath: String, vararg args: String): GeneralCommandLine =
    createCompilerCommand(workDir, "build", "--skip-update", *args, getBuildRootOption(), buildRootPath)

  private fun createTestAllCommand(packageDir: File, vararg args: String): GeneralCommandLine =
    createCompilerCommand(packageDir, "test", *args)

  /**
   * Runs swift test with coverage into the given build root, using --list-tests so the tests are
   * listed after the build.
   */
  fun createBuildAllWithCoverageCommand(workDir: File, buildRootPath: String, vararg args: String): GeneralCommandLine =
    createTestAllCommand(workDir, "--enable-code-coverage", getBuildRootOption(), buildRootPath, "--list-tests", *args)

  /**
   * --skip-build expects the build root to already hold the products from an earlier build.
   */
  private fun createTestAllWithCoverageCommand(packageDir: File, buildRootPath: String, vararg args: String): GeneralCommandLine =
    createTestAllCommand(packageDir, "--enable-code-coverage", getBuildRootOption(), buildRootPath, "--skip-build", *args)

  fun createTestWithCoverageCommand(packageDir: File, testScope: CidrTestScope, buildRootPath: String, vararg args: String): GeneralCommandLine {
    // Each scope pattern is regex-quoted and the results are joined as alternatives, followed by
    // an optional "/" or "." suffix. For patterns A and B this gives ^(\QA\E|\QB\E)((/|\.).*)?$,
    // which matches "A", "A.test" and "B/x" but not "AB".
    val filterPattern = "^(${testScope.asPatternList.joinToString("|") { Regex.escape(it) }})((/|\\.).*)?\$"
    return createTestAllWithCoverageCommand(packageDir, buildRootPath, "--filter", filterPattern, *args)
  }

  fun createGenerateLinuxMainCommand(project: Project, vararg args: String): GeneralCommandLine {
    // Runs in the workspace's single package directory, which must exist or singleSwiftPackageDir
    // throws.
    return createCompilerCommand(project.singleSwiftPackageDir(), "test", "--generate-linuxmain", *args)
  }

  fun createCleanCommand(project: Project): GeneralCommandLine =
    createPackageCommand(project.singleSwiftPackageDir(), "clean")

  fun createBuildProductCommand(workDir: File, buildRootPath: String, product: String): GeneralCommandLine =
    createBuildCommand(workDir, buildRootPath, "--product", product)

  fun createBuildTargetCommand(workDir: File, buildRootPath: String, target: String): GeneralCommandLine =
    createBuildCommand(workDir, buildRootPath, "--target", target)

  /**
   * Runs a built product directly, with no configured environment and no extra arguments.
   */
  fun createBinaryRunCommand(path: String, packageDir: File): GeneralCommandLine =
    GeneralCommandLine(path).withWorkDirectory(packageDir)

  fun createInitCommand(packageDir: File, projectKind: SwiftPackageManagerNewProjectKind): GeneralCommandLine =
    createPackageCommand(packageDir, "init", "--type", projectKind.id)

  /**
   * On macOS the xctest runner is given -XCTest, the pattern and the bundle path; on other systems
   * the bundle itself is executed with the pattern as its argument.
   */
  fun createBinaryTestCommand(xctestBundle: File, testPattern: String): GeneralCommandLine {
    return if (SystemInfo.isMac)
      commandLineWithConfiguredEnvironment(getXcodeXCTestBinary(), "-XCTest", testPattern, xctestBundle.path)
    else
      commandLineWithConfiguredEnvironment(xctestBundle, testPattern)
  }

  /**
   * Ensures the unsupported-version alert is shown at most once per service instance, even when
   * imports run concurrently.
   */
  private var alreadyAlertedUnsupportedVersion = AtomicBoolean()

  /**
   * Compares only major versions; for example, a 4.x compiler with a 5.x manifest returns false.
   * getAndSet lets only the first caller post the notification, and invokeLater posts it on the UI
   * thread.
   */
  private fun checkIfSupported(spmVersion: SwiftPackageManifest.Version): Boolean {
    val compilerMajor = SwiftCompilerSettings.getCompilerVersion().major
    if (compilerMajor < spmVersion.major) {
      if (!alreadyAlertedUnsupportedVersion.getAndSet(true))
        ApplicationManager.getApplication().invokeLater {
          Notifications.Bus.notify(
                  Notification(NotificationGroup.createIdWithTitle("Swift Package", message("swift.package")),
                          message("tools.version.not.supported.title"),
                          message("tools.version.not.supported.message", spmVersion, SwiftCompilerSettings.getCompilerVersion()),
                          NotificationType.ERROR))
        }
      return false
    }
    return true
  }

  companion object {
    fun getInstance(): SwiftPackageManagerExecutionHelper = service()

    /**
     * These getters read settings on each access and throw NullPointerException when the setting
     * is unset.
     */
    private val toolchain: File get() = SwiftCompilerSettings.getInstance().swiftToolchainDir!!
    private val swift: File get() = SwiftCompilerSettings.getInstance().swiftCompiler!!
    private val swiftPackage: File get() = SwiftCompilerSettings.getInstance().packageManager!!

    @JvmStatic
    fun xcrunCommandLine(vararg args: String): GeneralCommandLine {
      // xcrun is called by its fixed path.
      val xcrun = File("/usr/bin/xcrun");
      return commandLineWithConfiguredEnvironment(xcrun, *args)
    }

    /**
     * Every tool command passes through here so that each command line gets the same environment
     * configuration.
     */
    private fun commandLineWithConfiguredEnvironment(toolFile: File, vararg command: String): GeneralCommandLine {
      val cl = GeneralCommandLine(toolFile.absolutePath, *command)
      SwiftPackageManagerEnvironmentConfigurator.configure(cl)
      return cl
    }

    /**
     * Built with a null work directory, so no package directory is needed.
     */
    fun createGetHostTargetInfoCommand(): GeneralCommandLine = createCompilerCommand(null, "-print-target-info")

    private fun createCompilerCommand(workDir: File?, vararg command: String): GeneralCommandLine =
      createSwiftToolCommandLine(workDir, swift, *command)

    /**
     * Takes a nullable work directory so that compiler commands can run without a package.
     */
    private fun createSwiftToolCommandLine(workDir: File?, swiftToolFile: File, vararg command: String): GeneralCommandLine =
      commandLineWithConfiguredEnvironment(swiftToolFile, *command)
        .withWorkDirectory(workDir)

    /**
     * Throws when the workspace has no Swift package project.
     */
    private fun Project.singleSwiftPackageDir(): File =
      VfsUtil.virtualToIoFile(SwiftPackageManagerWorkspace.getInstance(this).swiftPackageProject!!.projectDir)
  }

  class MissingXCTestBinaryException : ExternalSystemException(message("missing.xctest"))

  class ExternalExecutionException : ExternalSystemException {
    /**
     * The message carries the exit code and stderr, which execute has already mapped back to the
     * real manifest path.
     */
    constructor(code: Int, stderr: String) : super(message("package.manifest.execution.exception", code, stderr))
  }

  class SwiftPackageResolveExecutionException : ExternalSystemException {
    /**
     * Carries the exit code and stderr of a package resolve run.
     */
    constructor(code: Int, stderr: String) : super(message("package.resolve.exception", code, stderr))
  }

  /**
   * Thrown by execute when the unit-test time limit expires.
   */
  class TimeoutException : ExternalSystemException(message("package.manifest.timeout.exception"))
}
