/*
 * Registers the Swift language kind with the file symbol table serializer as a singleton, built
 * from its shared instance, and reports version 1 for this provider.
 */
package com.jetbrains.swift.languageKind;

import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer;
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializerProvider;

import org.jetbrains.annotations.NotNull;

public class SwiftLanguageKindSerializer implements SerializerProvider{
  @Override
  public void registerSerializers(@NotNull FileSymbolTableSerializer serializer) {
    // The supplier hands back the existing shared instance rather than constructing a new object.
    serializer.registerSingletonSerializer(() -> SwiftLanguageKind.INSTANCE);
  }

  @Override
  public int getVersion() {
    return 1;
  }
}
