/*
 * Supplies SourceKit with the build products of an Xcode project. It builds a PrebuildInfo for a
 * resolve configuration, then fills an AppCodePrebuildDataGeneratorInfo with derived files, module
 * maps and the products build directory. collectData either waits for PrebuildManager to run a
 * prebuild, or reuses results only if the last prebuild succeeded. Both paths end in
 * doCollectGeneratedDerivedFiles, which reads build settings inside a read action. Cancellation is
 * rethrown, while other failures are logged as warnings.
 */
package com.jetbrains.swift.sourcekitd.prebuild

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.codeinsight.highlighting.PrebuildInfo
import com.jetbrains.swift.codeinsight.highlighting.PrebuildManager
import com.jetbrains.swift.codeinsight.highlighting.SwiftSourceKitHighlightingPass
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import com.jetbrains.swift.swiftpm.sourcekit.SwiftPackageModuleMapsCollector
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

internal class AppCodePrebuildDataGenerator : SourceKitDataGenerator<AppCodePrebuildDataGeneratorInfo> {
    override fun isAvailable(project: Project): Boolean =
        XcodeMetaData.isXcodeProject(project)

    /**
     * Returns null rather than throwing when PrebuildInfo creation fails, so a broken
     * configuration just yields no prebuild data, while cancellation still propagates to the
     * caller.
     */
    override fun createInfo(configuration: OCResolveConfiguration, sdkInfo: SdkInfo): SourceKitDataGeneratorInfo? {
        return try {
            AppCodePrebuildDataGeneratorInfo(PrebuildInfo.create(configuration, sdkInfo))
        } catch (e: ProcessCanceledException) {
            throw e
        } catch (e: Exception) {
            SwiftSourceKitHighlightingPass.LOG.warn(e)
            null
        }
    }

    override fun accepts(info: SourceKitDataGeneratorInfo): Boolean =
        info is AppCodePrebuildDataGeneratorInfo

    /**
     * Blocks for a prebuild when waitForGeneratedData is true; otherwise it never starts one and
     * only reads what an earlier prebuild produced.
     */
    override fun collectData(info: AppCodePrebuildDataGeneratorInfo, waitForGeneratedData: Boolean) {
        if (waitForGeneratedData) {
            collectDerivedFiles(info)
        } else {
            collectDerivedFilesIfExist(info)
        }
    }

    private fun collectDerivedFiles(info: AppCodePrebuildDataGeneratorInfo) {
        try {
            val prebuildInfo = info.prebuildInfo

            // Blocks the calling thread until the prebuild job finishes, waiting in 50 ms slices
            // so that ProgressManager.checkCanceled can abort the wait between slices.
            runBlocking {
                val runPrebuildAndCollectData = async {
                    val prebuildManager = PrebuildManager.getInstance(prebuildInfo.project)
                    val isPrebuildSuccessful = prebuildManager.runPrebuildIfNeeded(prebuildInfo)
                    if (isPrebuildSuccessful) {
                        doCollectGeneratedDerivedFiles(prebuildInfo, info)
                    }
                }

                // A timeout here returns null without cancelling the job, so the loop below keeps
                // waiting on the same job instead of starting a new one.
                withTimeoutOrNull(50) {
                    runPrebuildAndCollectData.await()
                }
                // check PCE
                while (!runPrebuildAndCollectData.isCompleted) {
                    ProgressManager.checkCanceled()
                    withTimeoutOrNull(50) {
                        runPrebuildAndCollectData.await()
                    }
                }
            }
        } catch (e: ProcessCanceledException) {
            SwiftSourceKitHighlightingPass.LOG.debug("Waiting for prebuild was canceled", e)
            throw e
        } catch (e: Exception) {
            SwiftSourceKitHighlightingPass.LOG.warn(e)
        }
    }

    /**
     * Collects nothing unless a prebuild for this info has already completed successfully.
     */
    private fun collectDerivedFilesIfExist(info: AppCodePrebuildDataGeneratorInfo) {
        val prebuildInfo = info.prebuildInfo
        val prebuildManager = PrebuildManager.getInstance(prebuildInfo.project)
        val isSucceeded = prebuildManager.lastPrebuildCompletedSuccessfully(prebuildInfo)

        if (isSucceeded) {
            doCollectGeneratedDerivedFiles(prebuildInfo, info)
        }
    }

    /**
     * Appends to the info's collections rather than replacing them; moduleMaps is a set, so
     * duplicates collapse there, while derivedFiles is a list.
     */
    private fun doCollectGeneratedDerivedFiles(prebuildInfo: PrebuildInfo, info: AppCodePrebuildDataGeneratorInfo) {
        runReadAction {
            val buildSettings = XcodeMetaData.getInstance(prebuildInfo.project).getBuildSettings(prebuildInfo.configuration)
            buildSettings?.collectDerivedFiles("swift")?.let {
                info.derivedFiles.addAll(it)
            }

            SwiftPackageModuleMapsCollector.collectModuleMapsTo(info.moduleMaps, info.prebuildInfo.configuration)

            // Prefers CONFIGURATION_BUILD_DIR from the prebuild settings, falls back to the Swift
            // package products directory, and stays null if neither resolves.
            info.productsBuildPath = (
                buildSettings
                    ?.forPrebuild()
                    ?.getBuildSetting("CONFIGURATION_BUILD_DIR")
                    ?.absolutePath
                    ?: SwiftPackageModuleMapsCollector.getProductsBuildDir(prebuildInfo.configuration)?.absolutePath
                )
        }
    }
}
