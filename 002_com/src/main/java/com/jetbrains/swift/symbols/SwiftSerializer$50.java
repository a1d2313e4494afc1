/*
 * Rebuilds protocol metatype values from Kryo input, supplying a blank SwiftProtocolMetaType whose
 * fields the inherited serializer then reads.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;

class SwiftSerializer$50 extends FieldSerializer<SwiftProtocolMetaType> {
  final SwiftSerializer serializer;

  SwiftSerializer$50(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * No input is read here; the type argument is ignored and every call returns a new object.
   */
  @Override
  protected SwiftProtocolMetaType create(Kryo kryo, Input input, Class<SwiftProtocolMetaType> type) {
    return new SwiftProtocolMetaType();
  }
}
