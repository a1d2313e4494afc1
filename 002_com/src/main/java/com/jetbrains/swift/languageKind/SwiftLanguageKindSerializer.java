/*
 * Registers SwiftLanguageKind with the symbol-table Kryo serializer, using a singleton serializer
 * so stored values read back as the SWIFT instance.
 */
package com.jetbrains.swift.languageKind;

import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.cidr.lang.symbols.symtable.OCSerializer;
import com.jetbrains.cidr.lang.symbols.symtable.SerializerProvider;

public class SwiftLanguageKindSerializer implements SerializerProvider {
  @Override
  public void registerSerializers(FileSymbolTableSerializer serializer) {
    serializer.getKryo().register(SwiftLanguageKind.class, new OCSerializer.SingletonSerializer(SwiftLanguageKind.SWIFT));
  }

  @Override
  public int getVersion() {
    // Format version of these serializers, reported as 0.
    return 0;
  }
}
