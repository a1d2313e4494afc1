// Stand-in for the IDE platform: a path's text as a java.nio path.
package com.intellij.openapi.util.io

import java.nio.file.Path
import java.nio.file.Paths

fun String.toNioPath(): Path = Paths.get(this)
