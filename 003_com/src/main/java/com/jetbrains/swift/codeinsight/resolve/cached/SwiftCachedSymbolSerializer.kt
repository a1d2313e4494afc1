/*
 * Writes and reads a cached regular symbol with Kryo as four fields in a fixed order: the symbol
 * with its class, the file path or null, the int offset, and the resolve parts with their class.
 * read must consume the fields in exactly the order write produces them. Paths are file URLs when
 * useAbsolutePaths is set; otherwise they are paths relative to one of SwiftModuleIOCache's roots,
 * and the serializer remembers the last root that resolved such a path.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache
import com.jetbrains.swift.symbols.SwiftSymbol

internal class SwiftCachedSymbolSerializer @JvmOverloads constructor(private val useAbsolutePaths: Boolean = true) : Serializer<SwiftCachedRegularSymbol>() {
  /**
   * Last root that resolved a relative path, kept across read calls on this instance; it starts
   * null, so the first relative lookup scans every root.
   */
  private var root: VirtualFile? = null

  override fun write(kryo: Kryo, output: Output, result: SwiftCachedRegularSymbol) {
    kryo.writeClassAndObject(output, result.symbol)
    // A null file is written as a null path, which read turns back into a null file without
    // logging a warning.
    val path = when {
      result.file == null -> null
      useAbsolutePaths -> result.file.url
      else -> SwiftModuleIOCache.getInstance().getRelativePathToRoot(result.file)
    }
    kryo.writeObjectOrNull(output, path, String::class.java)
    output.writeInt(result.offset)
    kryo.writeClassAndObject(output, result.parts)
  }

  override fun read(kryo: Kryo, input: Input, type: Class<SwiftCachedRegularSymbol>): SwiftCachedRegularSymbol {
    // A stored object that is not a SwiftSymbol becomes a null symbol here rather than throwing.
    val symbol = kryo.readClassAndObject(input) as? SwiftSymbol
    val path: String? = kryo.readObjectOrNull(input, String::class.java)
    val file = when {
      path == null -> null
      useAbsolutePaths -> VirtualFileManager.getInstance().findFileByUrl(path)
      else -> findFileByRelativePathToRoot(path)
    }

    // A path that no longer finds a file only logs a warning; the symbol is still built with a
    // null file.
    if (file == null && path != null) {
      OCLog.LOG.warn("Can't find file for cached symbol: $path")
    }

    val offset = input.readInt()
    val parts = kryo.readClassAndObject(input) as List<SwiftCachedResolvePart>
    return SwiftCachedRegularSymbol(symbol, file, offset, parts)
  }

  // Tries the last matching root first, then the other known roots, remembering the one that matched.
  private fun findFileByRelativePathToRoot(path: String): VirtualFile? {
    val currentRoot = root
    if (currentRoot != null) {
      val file = currentRoot.findFileByRelativePath(path)
      if (file != null) {
        return file
      }
    }

    for (possibleRoot in SwiftModuleIOCache.getInstance().getRoots()) {
      // Skips the remembered root, since it was already tried above.
      if (root == possibleRoot) continue
      val file = possibleRoot?.findFileByRelativePath(path)
      if (file != null) {
        root = possibleRoot
        return file
      }
    }
    return null
  }

  fun create(kryo: Kryo, input: Input, type: Class<SwiftCachedRegularSymbol>): SwiftCachedRegularSymbol {
    return SwiftCachedRegularSymbol(null, null, -1, emptyList())
  }
}
