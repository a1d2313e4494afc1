package com.jetbrains.cidr.xcode.model

import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting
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
}
