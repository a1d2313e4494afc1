/*
 * Builds the archive path under the project base directory, e.g. target App gives
 * .build/doccarchives/App.doccarchive.
 */
@file:JvmName("XcodeTargetDoccAttributesProviderKt")

package com.jetbrains.cidr.xcode.model

import java.nio.file.Path

internal fun archiveDirectoryLocation(targetInfo: PBXTarget, projectInfo: PBXProjectFile): Path =
  projectInfo.baseDir.toNioPath().resolve(".build/doccarchives/${targetInfo.name}.doccarchive")
