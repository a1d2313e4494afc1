/*
 * Prepares an AppCode run for LLVM coverage. customParameters holds build settings that turn on
 * clang and Swift instrumentation. configureCoverage stores in the shared
 * ConfigurationExtensionContext where the raw profile will be written, or the bundle id needed to
 * fetch it from a device. It also stores the binaries and architecture that LLVMCoverageComposer
 * keys describe. Executables accumulate across calls as a set union, so repeated configuration
 * adds paths rather than replacing them.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.ExecutionException
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.jetbrains.cidr.execution.AppCodeInstaller
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.BuildDestination
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.execution.MacOSBuildDestination
import com.jetbrains.cidr.execution.OCInstaller
import com.jetbrains.cidr.execution.coverage.llvm.LLVMCoverageComposer
import org.jetbrains.annotations.NonNls
import java.io.File

object AppCodeCoverageConfigurator {
  /**
   * Appends to the existing setting by referencing it. For example, arg("OTHER_LDFLAGS",
   * "-fprofile-instr-generate") yields the pair OTHER_LDFLAGS to "${OTHER_LDFLAGS}
   * -fprofile-instr-generate".
   */
  private fun arg(flag: String, value: String) = flag to "\${$flag} $value"

  @NonNls
  @JvmStatic
  val customParameters: Map<String, String> = mapOf(
    "CLANG_ENABLE_CODE_COVERAGE" to "YES",
    arg("OTHER_LDFLAGS", "-fprofile-instr-generate"),
    arg("OTHER_CFLAGS", "-fprofile-instr-generate -fcoverage-mapping"),
    arg("OTHER_SWIFT_FLAGS", "-profile-coverage-mapping -profile-generate")
  )

  @JvmStatic
  fun configureCoverage(configurationName: String,
                                           destination: BuildDestination,
                                           runProductAndExecutable: AppCodeRunConfiguration.ProductAndExecutable,
                                           installer: AppCodeInstaller,
                                           context: ConfigurationExtensionContext) {
    val runProduct = runProductAndExecutable.product
    val mainExecutable = when {
      // For .xctest bundles the bundle content is located via the run product itself
      runProduct.path.endsWith(".xctest") -> runProduct
      else -> runProductAndExecutable.executable
    }

    // If the executable's parent is neither a Contents folder nor a .app directory, go up one
    // level. For example, Foo.app/Contents/MacOS/Foo gives Foo.app/Contents.
    val contentsOrAppDir = unwrapIfNotContentsOrAppFolder(mainExecutable.parentFile)

    // A missing bundle id is logged at debug level and only skips the next block. Executables and
    // architecture are still recorded below.
    val bundleId = try { OCInstaller.getBundleId(contentsOrAppDir) } catch (e: ExecutionException) {
      getCidrCoverageLog().debug(e)
      null
    }

    if (bundleId != null) {
      // On macOS the profile path is fixed now as $TMPDIR/<bundleId>/<configurationName>.profraw.
      // For other destinations only the bundle id is stored, and AppCodeCoverageDeviceExtension
      // reads it to download the profile after the process ends.
      if (destination is MacOSBuildDestination) {
        val tempDir = File(System.getenv("TMPDIR"), bundleId)
        context.putUserData(LLVMCoverageComposer.RAW_PROFILE_KEY, FileUtil.join(tempDir.absolutePath, "$configurationName.profraw"))
      }
      else {
        context.putUserData(AppCodeCoverageDeviceExtension.BUNDLE_ID_KEY, bundleId)
      }
    }

    val executables = context.getUserData(LLVMCoverageComposer.EXECUTABLES_KEY) ?: emptySet()
    // A set union means a binary already recorded by an earlier call is not duplicated.
    context.putUserData(LLVMCoverageComposer.EXECUTABLES_KEY, executables + installer.binaryFiles.map { it.path })
    context.putUserData(LLVMCoverageComposer.ARCH_KEY, installer.buildConfiguration.getRunArchitecture().id)
  }

  private fun unwrapIfNotContentsOrAppFolder(dir: File): File {
    return if (isContentsOrAppDir(dir)) {
      dir
    }
    else {
      dir.parentFile
    }
  }

  private fun isContentsOrAppDir(file: File): Boolean {
    return file.isDirectory && (FileUtilRt.fileNameEquals(file, "Contents") || FileUtilRt.extensionEquals(file.name, "app"))
  }
}
