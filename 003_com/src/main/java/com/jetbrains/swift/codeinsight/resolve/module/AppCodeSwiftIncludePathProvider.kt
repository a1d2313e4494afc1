/*
 * Adds SDK-derived library search paths for Swift resolution: the platform's Developer/usr/lib
 * first, then the SDK's usr/lib/swift.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.sequences.Sequence
import kotlin.sequences.filterNotNull
import kotlin.sequences.sequenceOf

class AppCodeSwiftIncludePathProvider : SwiftCustomIncludePathProvider {
  override fun doGetCustomLibrarySearchPaths(configuration: OCResolveConfiguration): Sequence<String> {
    // No SDK means no extra paths.
    val sdk = OCResolveConfigurationSdkInfoExtractor.getSdk(configuration) ?: return emptySequence()
    // For example, an SDK home "/S" yields "/S/usr/lib/swift".
    val sdkUsrLibSwift = sdk.homePath?.let { sdkHome -> sdkHome.toPath().resolve("usr/lib/swift").toString() }
    val platformDeveloperUsrLib = sdk.getPlatformRootSubFilePath("Developer/usr/lib")?.toString()
    // Either path may be null and is then dropped, so the sequence holds zero to two entries.
    return sequenceOf(platformDeveloperUsrLib, sdkUsrLibSwift).filterNotNull()
  }

  private fun String.toPath(): Path = Paths.get(this)
}
