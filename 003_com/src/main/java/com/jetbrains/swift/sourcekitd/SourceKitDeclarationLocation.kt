/*
 * Turns SourceKit cursor-info maps into declaration locations of two kinds. A FileInfo holds a
 * file path or module file plus an offset, and a ModuleInfo holds a module name with an optional
 * USR and group. The outer parse reads the primary symbol and then any secondary symbols. For each
 * symbol, parseItem returns a ModuleInfo for system symbols or when the file form cannot be read,
 * and a FileInfo otherwise.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_FILEPATH
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_GROUPNAME
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_IS_SYSTEM
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_KIND
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_MODULENAME
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_OFFSET
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_SECONDARY_SYMBOLS
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_USR
import com.jetbrains.swift.sourcekitd.handlers.SourceKitSwiftInterfaceFile
import kotlin.math.max

sealed class SourceKitDeclarationLocation(val kind: SourceKitSymbolKind) {
  abstract val isInOpenedFile: Boolean

  /**
   * parse fills path and leaves moduleFile null. The public constructor does the reverse and
   * replaces a null offset with SourceKitOffset.ZERO.
   */
  class FileInfo private constructor(kind: SourceKitSymbolKind,
                                     val path: String?,
                                     val moduleFile: VirtualFile?,
                                     val sourceKitOffset: SourceKitOffset) : SourceKitDeclarationLocation(kind) {
    constructor(kind: SourceKitSymbolKind, moduleFile: VirtualFile, sourceKitOffset: SourceKitOffset?)
      : this(kind, null, moduleFile, sourceKitOffset ?: SourceKitOffset.ZERO)

    companion object {
      // Returns null when the kind key is missing, is not a String or maps to no symbol kind. It
      // also returns null when the file path is absent, or when the offset is missing or not a
      // Long.
      fun parse(cursorInfo: Map<String, Any>): SourceKitDeclarationLocation? {
        return (KEY_KIND.getSafe(cursorInfo) as? String)?.let {
          SourceKitSymbolKind.valueFor(it)
        }?.run {
          FileInfo(this,
                   KEY_FILEPATH.getSafe(cursorInfo) as? String ?: return null,
                   null,
                   ((
                     KEY_OFFSET.getSafe(cursorInfo) as? Long
                   )?.let { SourceKitOffset(it) }) ?: return null)
        }
      }
    }

    /**
     * A FileInfo always reports true here, whatever its path or module file.
     */
    override val isInOpenedFile = true

    override fun toString(): String {
      return StringBuilder("[").apply {
        // For the path "/a/b/Foo.swift", lastIndexOf gives 4, so "/Foo.swift" is appended with its
        // slash. With no slash, max turns -1 into 0 and the whole path is kept, giving output like
        // "[file: /Foo.swift, offset: 12]".
        path?.run { append("file: ${this.substring(max(this.lastIndexOf('/'), 0))}, ") }
        moduleFile?.name?.run { append("module: $this, ") }
        append("offset: ${sourceKitOffset.value}]")
      }.toString()
    }
  }

  class ModuleInfo(kind: SourceKitSymbolKind, val moduleName: QualifiedName,
                   val usr: String?, val groupName: String?,
                   val openedSwiftInterfaceFile: SourceKitSwiftInterfaceFile?)
    : SourceKitDeclarationLocation(kind) {

    /**
     * This is true only when an interface file is open and both its module name and its group name
     * equal this location's, so a null group matches only a null group.
     */
    override val isInOpenedFile: Boolean
      get() = openedSwiftInterfaceFile?.moduleFile?.let { moduleFile ->
        moduleFile.moduleName == moduleName && moduleFile.groupName == groupName
      } ?: false

    companion object {
      /**
       * Returns null if the kind cannot be resolved, or if neither the cursor info nor the opened
       * interface file supplies a module name. USR and group name stay null when they are absent
       * or not strings.
       */
      fun parse(cursorInfo: Map<String, Any>, openedSwiftInterfaceFile: SourceKitSwiftInterfaceFile?): ModuleInfo? {
        return (KEY_KIND.getSafe(cursorInfo) as? String)?.let {
          SourceKitSymbolKind.valueFor(it)
        }?.run {
          // Falls back to the module of the opened interface file when no module name is reported
          val moduleName = ((
            KEY_MODULENAME.getSafe(cursorInfo) as? String
          )?.let { QualifiedName.asQualifiedName(it) }) ?: openedSwiftInterfaceFile?.moduleFile?.moduleName ?: return null
          ModuleInfo(this,
                     moduleName,
                     KEY_USR.getSafe(cursorInfo) as? String,
                     KEY_GROUPNAME.getSafe(cursorInfo) as? String,
                     openedSwiftInterfaceFile)
        }
      }
    }
  }

  companion object {
    /**
     * Returns null when the primary symbol cannot be parsed. Secondary symbols that fail to parse
     * are dropped, and a secondary value that is not a list is ignored.
     */
    fun parse(cursorInfo: Map<String, Any>, openedSwiftInterfaceFile: SourceKitSwiftInterfaceFile?): List<SourceKitDeclarationLocation>? {
      return ArrayList<SourceKitDeclarationLocation>().apply {
        add(parseItem(cursorInfo, openedSwiftInterfaceFile) ?: return null)
        (KEY_SECONDARY_SYMBOLS.getSafe(cursorInfo) as? List<*>)?.run {
          addAll(mapNotNull { parseItem(it as Map<String, Any>, openedSwiftInterfaceFile) })
        }
      }
    }

    // Non-system symbols prefer a file location; otherwise the symbol is located by its module
    private fun parseItem(cursorInfo: Map<String, Any>, openedSwiftInterfaceFile: SourceKitSwiftInterfaceFile?): SourceKitDeclarationLocation? =
      if (KEY_IS_SYSTEM.getSafe(cursorInfo) == true
          || (FileInfo.parse(cursorInfo)?.apply { return this } == null))
        /**
         * This line is reached when the system flag equals true or FileInfo.parse gave null. A
         * successful file parse has already returned early through the apply block.
         */
        ModuleInfo.parse(cursorInfo, openedSwiftInterfaceFile)
      else null
  }
}
