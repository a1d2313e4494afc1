/*
 * Restores protocol composition type objects from Kryo input, building an empty
 * SwiftProtocolCompositionTypeImpl that the inherited field serializer then populates.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolCompositionTypeImpl;

class SwiftSerializer$46 extends FieldSerializer<SwiftProtocolCompositionTypeImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$46(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Creates the object without touching the input; field values come only from the read step that
   * follows.
   */
  @Override
  protected SwiftProtocolCompositionTypeImpl create(Kryo kryo, Input input, Class<SwiftProtocolCompositionTypeImpl> type) {
    return new SwiftProtocolCompositionTypeImpl();
  }
}
