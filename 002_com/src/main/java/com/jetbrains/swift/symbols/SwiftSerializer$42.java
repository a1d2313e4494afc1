/*
 * Recreates Swift function type objects during Kryo reads, giving the field serializer a new
 * SwiftFunctionTypeImpl to populate.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl;

class SwiftSerializer$42 extends FieldSerializer<SwiftFunctionTypeImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$42(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Returns a new object on each call; its fields keep constructor defaults until the inherited
   * read step assigns the serialized values.
   */
  @Override
  protected SwiftFunctionTypeImpl create(Kryo kryo, Input input, Class<SwiftFunctionTypeImpl> type) {
    return new SwiftFunctionTypeImpl();
  }
}
