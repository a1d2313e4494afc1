/*
 * Supplies Kryo with fresh TupleItem objects while reading serialized data, leaving field values
 * to the inherited FieldSerializer.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.TupleItem;

class SwiftSerializer$36 extends FieldSerializer<TupleItem> {
  final SwiftSerializer serializer;

  SwiftSerializer$36(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Called before the fields are read, so each read through this method starts from a new object.
   */
  @Override
  protected TupleItem create(Kryo kryo, Input input, Class<TupleItem> type) {
    return new TupleItem();
  }
}
