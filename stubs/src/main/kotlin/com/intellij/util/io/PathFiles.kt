// Stand-in for the IDE platform's Path helpers (com.intellij.util.io): plain java.nio.file calls.
package com.intellij.util.io

import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path

fun Path.inputStream(): InputStream = Files.newInputStream(this)

fun Path.outputStream(): OutputStream {
  parent?.let { Files.createDirectories(it) }
  return Files.newOutputStream(this)
}

fun Path.createFile(): Path {
  parent?.let { Files.createDirectories(it) }
  return if (Files.exists(this)) this else Files.createFile(this)
}

/** Deletes the file, or the folder with everything in it (only an empty folder when not recursively). */
fun Path.delete(recursively: Boolean = true) {
  if (!Files.exists(this)) return
  if (!recursively) {
    Files.delete(this)
    return
  }
  Files.walk(this).sorted(Comparator.reverseOrder()).forEach { Files.deleteIfExists(it) }
}

fun Path.createDirectories(): Path = Files.createDirectories(this)

/** Copies the file, or the folder with everything in it, to [target] (whose parent folders are made). */
fun Path.copyRecursively(target: Path) {
  Files.walk(this).use { paths ->
    for (source in paths) {
      val copy = target.resolve(relativize(source).toString())
      if (Files.isDirectory(source)) Files.createDirectories(copy)
      else {
        copy.parent?.let { Files.createDirectories(it) }
        Files.copy(source, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING)
      }
    }
  }
}
