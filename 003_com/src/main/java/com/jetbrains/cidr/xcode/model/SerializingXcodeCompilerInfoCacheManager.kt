/*
 * Keeps one compiler info cache per manager and persists it in a virtual file system attribute
 * attached to a file. The cache loads lazily on the first getCompilerInfoCache call. Stored
 * entries are used only when the saved timestamp and global indices version match the file's
 * current values; otherwise the cache starts empty. serializeCache writes the cache back only when
 * freeze returns entries. reset empties the stored attribute and the in-memory cache. Attributes
 * are keyed by project location hash and shared through a concurrent map.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.newvfs.FileAttribute
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializationVersion
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfoCache
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.TestOnly
import java.io.EOFException
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

class SerializingXcodeCompilerInfoCacheManager(val project: Project, private val serializationFile: File) :
  XcodeCompilerInfoCacheManager {
  private val serializer = XcodeCompilerInfoCacheSerializer()

  /**
   * Empty until the first getCompilerInfoCache; before that, serializeCache and reset leave the
   * in-memory state alone.
   */
  private val cacheRef = Ref<XcodeCompilerInfoCache>()

  @TestOnly
  fun getCaches(): Collection<XcodeCompilerInfoCache> {
    return cacheRef.get()?.let { cache -> listOf(cache)}?: emptyList()
  }

  override fun getCompilerInfoCache(): CompilerInfoCache {
    if (cacheRef.isNull()) {
      // The loader always returns a cache, empty on a stale or failed read, so this runs at most
      // once per non-null result.
      cacheRef.set(loadCompilerInfoCache(project, serializer, serializationFile))
    }
    return cacheRef.get()
  }

  override fun serializeCache() {
    cacheRef.get()?.serializeIfDirty(project, serializer, serializationFile)
  }

  override fun reset() {
    // If the file cannot be found in the VFS, nothing is reset, not even the in-memory cache.
    val serializedFile = VfsUtil.findFileByIoFile(serializationFile, true) ?: return
    // Opening and closing the attribute stream without writing leaves it empty. A later load then
    // finds no valid header and starts with an empty cache.
    getFileAttribute(project).writeFileAttribute(serializedFile).close()
    cacheRef.get()?.reset()
  }

  companion object {
    @NonNls
    private const val serializationID = "xcode_compiler_info_cache"
    /**
     * Passed as the FileAttribute version, so attribute data written under another version is not
     * read back.
     */
    private const val serializationVersion = 7

    val LOG: Logger =
        Logger.getInstance(XcodeCompilerInfoCacheManager::class.java)

    private val serializationAttributes: ConcurrentHashMap<String, FileAttribute> = ConcurrentHashMap()

    @JvmStatic
    fun XcodeCompilerInfoCache.serializeIfDirty(
      project: Project,
      serializer: XcodeCompilerInfoCacheSerializer,
      compilerExecutable: File,
    ) {
      val serializedFile = VfsUtil.findFileByIoFile(compilerExecutable, true) ?: return
      // A null from freeze skips the write entirely.
      val entries = this.freeze()
      if (entries != null) {
        val attribute: FileAttribute = getFileAttribute(project)
        attribute.writeFileAttribute(serializedFile).use { out ->
          out.writeLong(serializedFile.getTimeStamp())
          out.writeLong(FileSymbolTableSerializationVersion.globalIndicesVersion.toLong())
          serializer.serialize(entries, out)
        }
      }
    }

    @JvmStatic
    fun loadCompilerInfoCache(
      project: Project,
      serializer: XcodeCompilerInfoCacheSerializer,
      compilerExecutable: File,
    ): XcodeCompilerInfoCache {
      // Returned empty if the file is missing, the header does not match, or reading throws.
      val cacheRef = XcodeCompilerInfoCache()
      try {
        val compilerFile = VfsUtil.findFileByIoFile(compilerExecutable, true)
        if (compilerFile != null) {
          val attribute: FileAttribute = getFileAttribute(project)
          attribute.readFileAttribute(compilerFile)?.use { input ->
            if (input.readLong() == compilerFile.getTimeStamp() &&
                input.readLong() == FileSymbolTableSerializationVersion.globalIndicesVersion.toLong()
            ) {
              val data = serializer.deserialize(input)

              // Entries whose key value is empty are dropped before thawing.
              cacheRef.thaw(data.filterValues { it.key.value.isNotEmpty() })
            }
          }
        }
      }
      catch (e: EOFException) {
        // a truncated attribute leaves the cache empty
      }
      catch (e: ProcessCanceledException) {
        // Cancellation is rethrown. Every other failure is logged below and yields the empty
        // cache.
        throw e
      }
      catch (t: Throwable) {
        LOG.warn(t)
      }

      return cacheRef
    }

    private fun getFileAttribute(project: Project): FileAttribute {
      // One attribute per project location hash, created once and reused. Its id is
      // serializationID followed by the hash.
      return serializationAttributes.computeIfAbsent(project.getLocationHash(),
        { hash -> FileAttribute("$serializationID$hash", serializationVersion, false) })
    }
  }
}
