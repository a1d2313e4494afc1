// Stand-in for the C-family engine: the version of the serialized symbol tables and indices.
package com.jetbrains.cidr.lang.symbols.symtable.serialization

import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache

object FileSymbolTableSerializationVersion {
  @JvmField
  val globalIndicesVersion: Int = 1

  /** The version of the written tables: the engine's own plus each registered SerializerProvider's. */
  @JvmStatic
  val version: Int
    get() = globalIndicesVersion + FileSymbolTablesCache.SERIALIZER_EP.extensionList.sumOf { it.version }
}
