// Stand-in for the C-family engine: the version of the serialized symbol tables and indices.
package com.jetbrains.cidr.lang.symbols.symtable.serialization;

public final class FileSymbolTableSerializationVersion {
  public static final int globalIndicesVersion = 1;

  private FileSymbolTableSerializationVersion() {
  }
}
