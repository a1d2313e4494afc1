/*
 * Command-line starter that prints the cached-resolve serializer version and exits with status 0.
 */
package com.jetbrains.swift

import com.intellij.openapi.application.ApplicationStarter
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveSerializer
import java.io.File
import kotlin.system.exitProcess

class SwiftCacheInfoStarter : ApplicationStarter {
  override fun getCommandName() = "swiftCacheInfo"

  override fun main(args: List<String>) {
    // Only index 1 is read, and it is taken as a directory path; without it, no file is written
    // and only the version is printed.
    args.getOrNull(1)?.let { targetPath ->
      val targetDir = File(targetPath)
      targetDir.mkdirs()
      File(targetDir, "resolve_serializer_version.txt").bufferedWriter().use { writer ->
        writer.write(SwiftCachedResolveSerializer.VERSION.toString())
      }
    }
    println(SwiftCachedResolveSerializer.VERSION)
    exitProcess(0)
  }
}
