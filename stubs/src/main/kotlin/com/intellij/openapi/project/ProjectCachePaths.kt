// Stand-in for the IDE platform: a project's folder under a cache root.
package com.intellij.openapi.project

import java.nio.file.Path

fun Project.getProjectCachePath(baseDir: Path): Path =
  baseDir.resolve(name + "." + Integer.toHexString((basePath ?: name).hashCode()))
