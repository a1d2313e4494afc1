// Stand-in for the IDE platform: a request, left in the config folder, for what the next start does with the config.
package com.intellij.openapi.application

import java.io.File

sealed class CustomConfigMigrationOption(private val marker: String) {
  object StartWithCleanConfig : CustomConfigMigrationOption("start-with-clean-config")

  fun writeConfigMarkerFile() {
    val dir = File(PathManager.getConfigPath())
    dir.mkdirs()
    File(dir, "migrate.config").writeText(marker)
  }
}
