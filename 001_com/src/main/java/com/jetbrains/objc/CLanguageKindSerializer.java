/*
 * Registers the C language kind enum with the Kryo instance used for file symbol table
 * serialization.
 */
package com.jetbrains.objc;

import com.esotericsoftware.kryo.Serializer;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer;
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializerProvider;

@SuppressWarnings("UnusedDeclaration")
public class CLanguageKindSerializer implements SerializerProvider {
  @Override
  public void registerSerializers(FileSymbolTableSerializer ser) {
    // Kryo's enum serializer stores constants by ordinal, so reordering the enum's constants
    // changes how stored data decodes.
    ser.getKryo().register(CLanguageKind.class, (Serializer)new DefaultSerializers.EnumSerializer(CLanguageKind.class));
  }

  @Override
  public int getVersion() {
    // The provider reports a fixed version of 0.
    return 0;
  }
}
