// Stand-in for the IDE platform: the host's system folder as a Path.
package com.intellij.openapi.application

import java.nio.file.Path
import java.nio.file.Paths

val appSystemDir: Path
  get() = Paths.get(PathManager.getSystemPath())
