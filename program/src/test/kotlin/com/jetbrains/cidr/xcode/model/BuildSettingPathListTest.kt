/*
 * Covers two parts of build-setting resolution. One splits a search-path setting into
 * PathListEntry values. The other is a BuildSettingsResolverWrapper that reuses a resolver's
 * levels while overriding one setting and rewriting one value.
 */
package com.jetbrains.cidr.xcode.model

import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolverWrapper
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ResolvingContext
import com.jetbrains.cidr.xcode.frameworks.buildSystem.PathListEntry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Search-path settings read as path lists: quoted words, relative paths against the project folder, a trailing double star for recursion. */
class BuildSettingPathListTest {
  @Test
  fun `path list entries are absolute and know recursion`() {
    val setting = BuildSetting("HEADER_SEARCH_PATHS", "\"Sources/My Headers\" /usr/include/** ../Shared \$(inherited)", "/work/proj")
    assertEquals(
      listOf(PathListEntry("/work/proj/Sources/My Headers", false),
             PathListEntry("/usr/include", true),
             PathListEntry("/work/Shared", false)),
      setting.pathList)
  }

  @Test
  fun `a wrapper resolves the same levels with its own overrides and value hook`() {
    val levels = listOf(BuildSettingsResolver.Level("project", mapOf(
      "CONFIGURATION" to "Debug", "SYMROOT" to "build", "BUILD_DIR" to "\$(SYMROOT)/\$(CONFIGURATION)")))
    val base = BuildSettingsResolver(levels, emptyMap(), "/p")
    val index = object : BuildSettingsResolverWrapper(base) {
      // The override replaces Debug, so BUILD_DIR = $(SYMROOT)/$(CONFIGURATION) gives build/Index
      // through the wrapper.
      override fun getAdditionalConfigurationSettings(): Map<String, Any> = mapOf("CONFIGURATION" to "Index")
      override fun doResolveValue(variable: String?, value: String, context: ResolvingContext): String {
        val resolved = super.doResolveValue(variable, value, context)
        // SYMROOT gets the idx/ prefix only while BUILD_DIR is being resolved. BUILD_DIR therefore
        // becomes idx/build/Index, while SYMROOT asked for directly stays build.
        return if (variable == "SYMROOT" && context.isGettingValueOrResolving("BUILD_DIR")) "idx/$resolved" else resolved
      }
    }
    assertEquals("build/Debug", base.getBuildSetting("BUILD_DIR").string)
    assertEquals("idx/build/Index", index.getBuildSetting("BUILD_DIR").string)
    assertEquals("build", index.getBuildSetting("SYMROOT").string)
  }
}
