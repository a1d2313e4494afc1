/*
 * Rebuilds Swift self type objects during Kryo deserialization by handing the field serializer a
 * freshly constructed SwiftSelfTypeImpl to fill.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftSelfTypeImpl;

class SwiftSerializer$48 extends FieldSerializer<SwiftSelfTypeImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$48(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Ignores both the input and the requested type; all field values come from the inherited read.
   */
  @Override
  protected SwiftSelfTypeImpl create(Kryo kryo, Input input, Class<SwiftSelfTypeImpl> type) {
    return new SwiftSelfTypeImpl();
  }
}
