/*
 * Supplies Kryo's field-based reader with empty SwiftImplicitSelfMethodTypeImpl objects, so stored
 * implicit-self method types can be rebuilt field by field.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitSelfMethodTypeImpl;

class SwiftSerializer$43 extends FieldSerializer<SwiftImplicitSelfMethodTypeImpl> {
  final SwiftSerializer serializer;

  SwiftSerializer$43(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Consumes no input, leaving every stored byte to the field reading that follows.
   */
  @Override
  protected SwiftImplicitSelfMethodTypeImpl create(Kryo kryo, Input input, Class<SwiftImplicitSelfMethodTypeImpl> type) {
    return new SwiftImplicitSelfMethodTypeImpl();
  }
}
