/*
 * Creates empty DelegatingTupleItem objects for Kryo's field serializer, which fills them from the
 * stream after this method returns.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.jetbrains.swift.psi.impl.types.DelegatingTupleItem;

class SwiftSerializer$37 extends FieldSerializer<DelegatingTupleItem> {
  final SwiftSerializer serializer;

  SwiftSerializer$37(SwiftSerializer serializer, Kryo oCreate, Class c) {
    super(oCreate, c);
    this.serializer = serializer;
  }

  /**
   * Any state the constructor sets is overwritten for each field the serializer then reads.
   */
  @Override
  protected DelegatingTupleItem create(Kryo kryo, Input input, Class<DelegatingTupleItem> type) {
    return new DelegatingTupleItem();
  }
}
