/*
 * Copies the wizard settings into a fresh instance through getState and loadState, and checks that
 * the folder and the choices map come back equal. Setting a blank folder reads back as null.
 */
package com.jetbrains.cidr.wizard

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class NewXcodeProjectSettingsTest {
  @Test
  fun wizardChoicesSurviveSavingAndLoading() {
    val saved = NewXcodeProjectSettings()
    saved.lastUsedFolder = "/Users/me/Projects"
    saved.data = mapOf("includeTests" to true, "language" to "Swift")

    val loaded = NewXcodeProjectSettings()
    loaded.loadState(saved.getState()!!)
    assertEquals("/Users/me/Projects", loaded.lastUsedFolder)
    assertEquals(mapOf("includeTests" to true, "language" to "Swift"), loaded.data)

    loaded.lastUsedFolder = "   "
    assertNull(loaded.lastUsedFolder)
  }
}
