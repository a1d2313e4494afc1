/*
 * Wraps a generated build-log section in an immutable value that can only be built through create.
 * As a result, every instance that exists carries a non-empty identifier.
 */
package com.jetbrains.cidr.execution.build.log

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.xcode.XCLog
import com.jetbrains.cidr.xcode.auto_generated.BuildMessages
import org.jetbrains.annotations.NonNls

class AppCodeBuildLogSection private constructor(
  @NlsSafe val title: String,
  @NonNls val identifier: String,
  val rawType: Long,
  @NonNls val signature: String?,
  @NonNls val xcodeDomainTypeIdentifier: String?,
) {
  /*
    BuildLogSection objects should always contain a valid identifier; sections without one are treated as corrupted
    and rejected.
   */
  companion object {
    fun create(appcodeBuildLogSection: BuildMessages.BuildLogSection): AppCodeBuildLogSection? {
      // The root section gives null without logging anything, so a null result can mean either a
      // root section or a rejected one.
      if (appcodeBuildLogSection.isBuildLogRoot) return null
      val title = appcodeBuildLogSection.title
      val identifier = appcodeBuildLogSection.identifier
      // Both null and "" fail this check, so the identifier field of a constructed instance is
      // never empty.
      if (identifier.isNullOrEmpty()) {
        XCLog.LOG.error("Build log section is corrupted")
        return null
      }
      val rawType = appcodeBuildLogSection.type
      val signature = appcodeBuildLogSection.signature
      val xcodeDomainTypeIdentifier = appcodeBuildLogSection.xcodeDomainTypeIdentifier
      return AppCodeBuildLogSection(title, identifier, rawType, signature, xcodeDomainTypeIdentifier)
    }
  }
}
