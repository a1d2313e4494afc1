package com.jetbrains.cidr.actions

import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.io.copyRecursively
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.div
import kotlin.io.path.name

internal fun copyDocCArchiveToTargetDirectory(projectDirPath: Path, doccArchiveLocation: Path) {
  val jetBrainsArchiveDir = projectDirPath / ".build/doccarchives"
  jetBrainsArchiveDir.createDirectories()
  val targetArchiveDir = jetBrainsArchiveDir / doccArchiveLocation.name
  // Clear any earlier archive of the same name first, so the copy keeps no stale files from a
  // previous run.
  FileUtil.deleteRecursively(targetArchiveDir)
  doccArchiveLocation.copyRecursively(targetArchiveDir)
}
