// Stand-in for the C-family engine: the version of the serialized symbol tables and indices.
package com.jetbrains.cidr.lang.symbols.symtable.serialization;

public final class FileSymbolTableSerializationVersion {
  private FileSymbolTableSerializationVersion() {
  }

  public static int getGlobalIndicesVersion() {
    return 1;
  }
}
