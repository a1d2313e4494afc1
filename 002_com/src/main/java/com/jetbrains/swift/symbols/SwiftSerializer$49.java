/*
 * Creates SwiftImplementationMetaType objects for Kryo's field serializer so that stored metatype
 * values can be read back field by field.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;

class SwiftSerializer$49 extends FieldSerializer<SwiftImplementationMetaType> {
  final SwiftSerializer serializer;

  SwiftSerializer$49(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Calls the no-argument constructor directly; the returned object is filled from the input only
   * after this method returns.
   */
  @Override
  protected SwiftImplementationMetaType create(Kryo kryo, Input input, Class<SwiftImplementationMetaType> type) {
    return new SwiftImplementationMetaType();
  }
}
