// Stand-in for the C-family engine: a contributor of serializers to the symbol-table serializer.
package com.jetbrains.cidr.lang.symbols.symtable.serialization;

public interface SerializerProvider {
  void registerSerializers(FileSymbolTableSerializer serializer);

  /** Bumped when the written form changes, so stored tables are rebuilt. */
  int getVersion();
}
